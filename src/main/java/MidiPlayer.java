/*
 * Plays MIDI resources through one MMAPI player at a time. Music claims the player through
 * musicPlaying, which blocks effects until the music is stopped, while a new effect replaces the
 * current one. Nothing starts while sound is disabled or GameMenu.billingActive is set, and volume
 * is set to 40 where a VolumeControl exists.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {
	private Player player;
	private int loopCount;
	private boolean enabled;
	private boolean musicPlaying;

	public MidiPlayer() {
		player = null;
		loopCount = 0;
		enabled = true;
		musicPlaying = false;
	}

	public final void setEnabled(boolean s) {
		enabled = s;
		if (!enabled)
			resetPlayback();
	}

	public final void playEffect(int soundId, int loopNum) {
		// A soundId of -1 means no sound.
		if (enabled && !musicPlaying && soundId != -1) {
			stopEffect();
			if (!GameMenu.billingActive)
				startPlayer(soundId, loopNum);
		}
	}

	public final void playMusic(int soundId, int loopNum) {
		if (enabled && soundId != -1) {
			resetPlayback();
			// The music flag is set even when billing blocks the start, so effects stay silent
			// too.
			musicPlaying = true;
			if (!GameMenu.billingActive)
				startPlayer(soundId, loopNum);
		}
	}

	private void stopEffect() {
		if (player != null && !musicPlaying)
			closePlayer();
	}

	private void stopMusic() {
		if (player != null && musicPlaying)
			closePlayer();
		musicPlaying = false;
	}

	public final void resetPlayback() {
		stopMusic();
		stopEffect();
	}

	public final void playerUpdate(Player source, String event, Object data) {
		// Each end of media restarts the player until loopCount runs out; -1 repeats without end.
		if (event == PlayerListener.END_OF_MEDIA
				&& source == player)
			if (loopCount == 0)
				closePlayer();
			else {
				if (loopCount != -1)
					loopCount--;
				try {
					player.start();
					return;
				} catch (Exception playUpdateEx) {
				}
			}
	}

	private void startPlayer(int soundId, int loopNum) {
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(
					ResourceLoader.getBytes(soundId)),
					"audio/midi");
			player.addPlayerListener(this);
			player.prefetch();
			VolumeControl vc;
			if ((vc = (VolumeControl) player.getControl("VolumeControl")) != null)
				vc.setLevel(40);
			player.start();
			// loopCount counts the replays after this start: loopNum 3 leaves 2, giving three
			// plays, and loopNum 1 plays once.
			loopCount = loopNum;
			if (loopCount != -1)
				loopCount--;
			return;
		} catch (Exception exPlay) {
			return;
		}
	}

	private void closePlayer() {
		try {
			player.close();
			player = null;
			return;
		} catch (Exception exStop) {
			return;
		}
	}
}
