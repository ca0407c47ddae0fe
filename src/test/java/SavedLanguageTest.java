/*
 * Puts German in the language setting after start and checks that the options and the purchase
 * items come up in German.
 */
import org.junit.Test;

public class SavedLanguageTest extends GameHarness {

	@Test
	public void aStartThatFindsGermanSavedShowsGermanPurchaseItems() throws Exception {
		startToMenu();
		// what the start does after reading 1 from the "settings" record
		MenuStore.setSetting(2, 1);
		// Reloads the strings for the language in setting 2.
		ResourceLoader.init();
		choose(2);
		waitFor("the German options", () -> "Ton [An]|Stufe [Leicht]|Sprache".equals(items()));
		press(RIGHT_SOFT);
		// The purchase items follow the saved language too.
		waitFor("the German main menu", () -> items().endsWith("|Spiel kaufen|Freischaltcode eingeben|Hilfe zum Kauf|Beenden"));
	}
}
