/*
 * Checks that the right soft key on the main menu ends the game loop thread, writes the settings
 * record and hands control back to the emulator's launcher.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

	@Test
	public void theExitSoftKeyStopsTheLoopWritesSettingsAndDestroysTheMidlet() throws Exception {
		startToMenu();
		// Taken before the exit, since that thread is what has to stop.
		Thread loop = (Thread) field(GameMIDlet.class, game, "gameThread");
		// Deleting the store first proves that the exit writes it again; its first int is the
		// language index, 0 for the English chosen by startToMenu.
		RecordStore.deleteRecordStore("settings");
		press(RIGHT_SOFT);
		loop.join(30000);
		assertFalse(loop.isAlive());
		assertEquals(0, record("settings").readInt());
		// Once the game is destroyed, the launcher becomes the current MIDlet, an object other
		// than game.
		waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() != null);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}
