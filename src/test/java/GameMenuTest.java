/*
 * Shows how an item's state changes the options list: one state leaves Language out, another lists
 * it greyed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameMenuTest extends GameHarness {

	@Test
	public void anItemsStateHidesItOrShowsItDisabled() throws Exception {
		startToMenu();
		// State 1 on item 2 drops Language from the options list.
		MenuStore.setState(2, 1);
		choose(2);
		waitFor("options without the language", () -> "Sound [On]|Level [Easy]".equals(items()));
		press(RIGHT_SOFT);
		waitFor("the main menu", () -> MENU.equals(items()));
		MenuStore.setState(2, 2);
		choose(2);
		waitFor("options with the language", () -> "Sound [On]|Level [Easy]|Language".equals(items()));
		// State 2 lists it again with style 2, the greyed style that PurchaseTest also checks.
		assertEquals(2, ((int[]) field(TextPopup.class, null, "itemStyles"))[2]);
	}
}
