/*
 * Checks MidiPlayer's rules for sharing one player between looping music and short effects, on
 * fresh instances inside a game started once for the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidiPlayerTest extends GameHarness {

	@BeforeClass
	public static void startGame() {
		start();
	}

	@Test
	public void disabledPlaysNothing() throws Exception {
		MidiPlayer sound = new MidiPlayer();
		sound.setEnabled(false);
		// Disabled, playMusic creates no player at all.
		sound.playMusic(68, -1);
		assertEquals(0, playerState(sound));
	}

	@Test
	public void anEffectDoesNotReplaceRunningMusic() throws Exception {
		MidiPlayer sound = new MidiPlayer();
		sound.playMusic(68, -1);
		Object music = field(MidiPlayer.class, sound, "player");
		assertEquals(Player.STARTED, playerState(sound));
		// An effect that arrives while music runs is dropped, and the music's player stays.
		sound.playEffect(61, 1);
		assertSame(music, field(MidiPlayer.class, sound, "player"));
		// resetPlayback releases the player.
		sound.resetPlayback();
		assertEquals(0, playerState(sound));
	}

	@Test
	public void musicClosesARunningEffect() throws Exception {
		MidiPlayer sound = new MidiPlayer();
		sound.playEffect(61, 1);
		Player effect = (Player) field(MidiPlayer.class, sound, "player");
		// Music takes over from a running effect and closes the effect's player.
		sound.playMusic(68, -1);
		assertEquals(Player.CLOSED, effect.getState());
		assertEquals(Player.STARTED, playerState(sound));
	}

	@Test
	public void aFiniteLoopCountEndsThePlayer() throws Exception {
		MidiPlayer sound = new MidiPlayer();
		// A loop count of 1 plays once, and the player is released when it ends.
		sound.playEffect(61, 1);
		assertEquals(Player.STARTED, playerState(sound));
		waitFor("the end of the sound", () -> playerState(sound) == 0);
	}
}
