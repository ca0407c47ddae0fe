/*
 * Checks that hiding the canvas pauses the loop and stops the music, and that showing it again
 * resumes both.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest extends GameHarness {

	@Test
	public void hideNotifyPausesLoopAndMusicShowNotifyResumes() throws Exception {
		startToMenu();
		assertEquals(Player.STARTED, playerState(game.m_sound));
		GameCanvasScreen canvas = (GameCanvasScreen) game.display;
		canvas.hideNotify();
		// hideNotify sets the flag at once and releases the player.
		assertEquals(true, field(GameMIDlet.class, game, "paused"));
		assertEquals(0, playerState(game.m_sound));
		canvas.showNotify();
		assertEquals(false, field(GameMIDlet.class, game, "paused"));
		waitFor("the music again", () -> playerState(game.m_sound) == Player.STARTED);
		// A key that moves the selection proves the loop is running again.
		press(DOWN);
		waitFor("the loop to move the selection", () -> MenuStore.selected == 1);
	}
}
