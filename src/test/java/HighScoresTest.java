/*
 * Walks from the main menu into the table choice and the hard table, then backs out one screen per
 * right soft key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest extends GameHarness {

	@Test
	public void theTableChoiceOpensEitherTableAndBackReturnsStepByStep() throws Exception {
		startToMenu();
		choose(1);
		waitFor("the table choice", () -> "Easy - best throws|Hard - best throws".equals(items()));
		choose(1);
		// An empty table shows five rows, each with score 0.
		waitFor("the second table", () -> "1.  0/2.  0/3.  0/4.  0/5.  0".equals(text()));
		// The table's title is kept in lines, apart from the page text.
		assertEquals("Hard - best throws", ((String[]) field(TextPopup.class, null, "lines"))[0]);
		press(RIGHT_SOFT);
		waitFor("the table choice", () -> "Easy - best throws|Hard - best throws".equals(items()));
		press(RIGHT_SOFT);
		waitFor("the main menu", () -> MenuStore.getScreenId() == 4 && MENU.equals(items()));
	}
}
