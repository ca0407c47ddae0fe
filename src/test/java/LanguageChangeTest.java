/*
 * Switches the language from the options menu and checks both the new strings and the saved
 * choice.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageChangeTest extends GameHarness {

	@Test
	public void optionsLanguageSwitchesTheMenuStringsAndSavesTheChoice() throws Exception {
		startToMenu();
		choose(2);
		waitFor("the options", () -> "Sound [On]|Level [Easy]|Language".equals(items()));
		choose(2);
		waitFor("the language list", () -> "English|Deutsch".equals(items()));
		choose(1);
		waitFor("the German options", () -> "Ton [An]|Stufe [Leicht]|Sprache".equals(items()));
		// The first int of the settings record is the language index, 1 for German.
		assertEquals(1, record("settings").readInt());
	}
}
