/*
 * Checks language loading, placeholder filling, images and sound bytes in ResourceLoader, with the
 * game paused after start.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceLoaderTest extends GameHarness {

	@BeforeClass
	public static void startPaused() {
		start();
		game.pauseApp();
	}

	@Test
	public void eachLanguageHasItsStringsAndAMissingFileKeepsTheCurrentOne() {
		ResourceLoader.loadLanguage(1);
		assertEquals("Spielen", ResourceLoader.getString(21));
		// Language 7 has no file, so the German strings loaded before stay.
		ResourceLoader.loadLanguage(7);
		assertEquals("Bestenliste", ResourceLoader.getString(22));
		ResourceLoader.loadLanguage(0);
		assertEquals("Play", ResourceLoader.getString(21));
	}

	@Test
	public void placeholdersAreReplacedByTheValues() {
		assertEquals("You are number 3!", ResourceLoader.getFormattedString(158, new String[] { "3" }));
		// The values fill the placeholders in order: power 7, then distance 42.
		assertEquals("Power 7  Distance 42", ResourceLoader.getFormattedString(2, new String[] { "7", "42" }));
	}

	@Test
	public void imagesAndSoundBytesComeBack() {
		Image arrows = ResourceLoader.getImage(0);
		// Image 0 is 8 by 24 pixels.
		assertEquals(8, arrows.getWidth());
		assertEquals(24, arrows.getHeight());
		assertEquals(1, ResourceLoader.getImage(60).getWidth());
		// Sound resources start with the MIDI header "MThd".
		assertEquals("MThd", new String(ResourceLoader.getBytes(61), 0, 4));
		assertEquals("MThd", new String(ResourceLoader.getBytes(69), 0, 4));
	}
}
