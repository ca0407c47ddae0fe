/*
 * Drives the main menu, the sound toggle in the options and the help pages with keys alone.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest extends GameHarness {

	@Test
	public void keysMoveSwitchTurnPagesAndGoBack() throws Exception {
		startToMenu();
		press(DOWN);
		waitFor("the next item", () -> MenuStore.selected == 1);
		press(UP);
		waitFor("the first item", () -> MenuStore.selected == 0);

		choose(2);
		waitFor("the options", () -> "Sound [On]|Level [Easy]|Language".equals(items()));
		// The menu music started at start-up is playing.
		assertEquals(Player.STARTED, playerState(game.m_sound));
		press(FIRE);
		waitFor("sound off", () -> "Sound [Off]|Level [Easy]|Language".equals(items()));
		// Setting 3 is 1 while sound is off, and the player is then released, so its state reads
		// 0.
		assertEquals(1, MenuStore.getSetting(3));
		waitFor("the music to stop", () -> playerState(game.m_sound) == 0);
		press(FIRE);
		waitFor("sound on again", () -> "Sound [On]|Level [Easy]|Language".equals(items()));
		assertEquals(0, MenuStore.getSetting(3));
		waitFor("the music", () -> playerState(game.m_sound) == Player.STARTED);
		press(RIGHT_SOFT);
		waitFor("the main menu", () -> MenuStore.getScreenId() == 4 && MENU.equals(items()));

		choose(3);
		// Help has two pages, so the first is not the end.
		waitFor("help's first page", () -> text().startsWith("HOW TO PLAY") && !TextPopup.isAtEnd());
		press(DOWN);
		waitFor("help's last page", () -> TextPopup.isAtEnd());
		// DOWN on the last page leaves help.
		press(DOWN);
		waitFor("the main menu", () -> MenuStore.getScreenId() == 4 && MENU.equals(items()));
	}
}
