/*
 * Opens the fifth main-menu item, checks the three lines of about text, and checks that the right
 * soft key goes back to the main menu.
 */
import org.junit.Test;

public class AboutTest extends GameHarness {

	@Test
	public void aboutShowsTheVersionInItsTextAndBackReturnsToTheMenu() throws Exception {
		startToMenu();
		choose(4);
		waitFor("the about text", () -> "Ball Toss/Version 1.0.0/A small throwing game.".equals(text()));
		press(RIGHT_SOFT);
		waitFor("the main menu", () -> MenuStore.getScreenId() == 4 && MENU.equals(items()));
	}
}
