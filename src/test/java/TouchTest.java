/*
 * Uses pointer events alone: a tap on an item opens help, an upward drag turns its page, and a tap
 * outside the panel returns to the menu.
 */
import org.junit.Test;

public class TouchTest extends GameHarness {

	@Test
	public void tapOpensAnItemDragTurnsThePageAndATapOutsideThePanelReturns() throws Exception {
		startToMenu();
		GameCanvasScreen canvas = (GameCanvasScreen) game.display;
		int[] bounds = (int[]) field(TextPopup.class, null, "itemBounds");
		// The bounds fill in only once the menu has been painted.
		waitFor("the menu painted", () -> bounds[3] > 0);
		settle();
		// The span from itemBounds[2] to itemBounds[3] is item 3, Help.
		canvas.pointerPressed(88, (bounds[2] + bounds[3]) / 2);
		waitFor("the help panel", () -> text().startsWith("HOW TO PLAY") && !TextPopup.isAtEnd());
		settle();
		canvas.pointerPressed(88, 100);
		// Dragging 10 pixels up turns to the next page.
		canvas.pointerDragged(88, 90);
		waitFor("the second page", () -> TextPopup.isAtEnd());
		settle();
		// A point outside the panel closes help.
		canvas.pointerPressed(2, 2);
		waitFor("the main menu", () -> MenuStore.getScreenId() == 4 && MENU.equals(items()));
	}
}
