/*
 * Follows a first start in German through the language list, the sound query and the title, to a
 * German main menu whose choice is saved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {

	@Test
	public void firstStartAsksLanguageAndSoundThenShowsTheMenuInTheChosenLanguage() throws Exception {
		start();
		// The language list is up at once, before any key.
		assertEquals("English|Deutsch", items());
		press(DOWN);
		// Moving to Deutsch relabels the left soft key in that language straight away.
		waitFor("the second language's select label", () -> "Auswählen".equals(softKey("leftCommand")));
		press(FIRE);
		waitFor("the sound query", () -> game.m_currentStartUpScreen == GameMIDlet.SOUND_QUERY_SCREEN && "Ja".equals(softKey("leftCommand")));
		press(FIRE);
		waitFor("the title", () -> game.m_currentStartUpScreen == GameMIDlet.SPLASH_OR_TITLE_SCREEN);
		// Any key leaves the title.
		press(KEY_1);
		waitFor("the German main menu", () -> items().equals(
				"Spielen|Bestenliste|Optionen|Hilfe|Info|Spiel kaufen|Freischaltcode eingeben|Hilfe zum Kauf|Beenden"));
		assertEquals("Beenden", softKey("rightCommand"));
		assertEquals(0, MenuStore.getSetting(3));
		// The language index 1 is already written to the settings record.
		assertEquals(1, record("settings").readInt());
	}
}
