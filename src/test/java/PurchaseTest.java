/*
 * Opens the purchase items, returns from the billing page, and checks that once the game is paid
 * those items are greyed and selecting one no longer opens billing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PurchaseTest extends GameHarness {

	/** Waits for the billing page, then its Back, delivered on the host's event thread like a key. */
	static void billingPageThenBack() {
		// Back is handed to the billing screen by callSerially, so it runs on the display's event
		// thread as a real key would.
		Display display = Display.getDisplay(game);
		waitFor("the billing page", () -> GameMIDlet.isBillingScreen && display.getCurrent() instanceof Form);
		Displayable page = display.getCurrent();
		display.callSerially(() -> game.screen.commandAction(new Command("Back", Command.BACK, 1), page));
	}

	@Test
	public void purchaseOpensBillingAndOncePaidTheItemsAreGreyedAndDoNotAct() throws Exception {
		startToMenu();
		choose(5);
		billingPageThenBack();
		// Control returns to the game's canvas and the billing flag is cleared.
		waitFor("the game's canvas", () -> Display.getDisplay(game).getCurrent() == game.display && !GameMIDlet.isBillingScreen);
		press(DOWN);
		// The selection moving from 5 to 6 proves the menu takes keys again.
		waitFor("the running menu", () -> MenuStore.selected == 6);

		// Mode 1 counts as paid.
		game.setGameMode(1);
		choose(7);
		billingPageThenBack();
		waitFor("greyed purchase items", () -> ((int[]) field(TextPopup.class, null, "itemStyles"))[7] == 2);
		// Items 5, 6 and 7, the three purchase items, get style 2 and the others keep 0.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 2, 2, 2, 0 }, (int[]) field(TextPopup.class, null, "itemStyles"));
		press(FIRE);
		// The select is handled but opens no billing page.
		waitFor("the select handled", () -> !(Boolean) field(GameMenu.class, null, "selectPending"));
		assertFalse(GameMIDlet.isBillingScreen);
	}
}
