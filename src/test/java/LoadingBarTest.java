/*
 * Runs the loading bar thread and checks that its frame stays within 0 to 11, that it wraps round,
 * and that stopping it ends the thread.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoadingBarTest extends GameHarness {

	@Test
	public void theBarCountsWithinItsFramesUntilStopped() throws Exception {
		start();
		GameMIDlet.startLoadingBar();
		Thread bar = (Thread) field(GameMIDlet.class, null, "loadingBarThread");
		int[] last = { -1 };
		// The frame falling below the last one seen shows that at least one full cycle ran.
		waitFor("the bar to wrap round", () -> {
			int frame = GameMIDlet.getLoadingBarProgress();
			assertTrue("frame " + frame, frame >= 0 && frame <= 11);
			boolean wrapped = frame < last[0];
			last[0] = frame;
			return wrapped;
		});
		GameMIDlet.stopLoadingBar();
		bar.join(30000);
		assertFalse(bar.isAlive());
		assertFalse(GameMIDlet.isLoadingBarActive());

		// A stop that comes straight after the start, perhaps before the thread has run, must
		// still end it.
		GameMIDlet.startLoadingBar();
		Thread early = (Thread) field(GameMIDlet.class, null, "loadingBarThread");
		GameMIDlet.stopLoadingBar();
		early.join(30000);
		assertFalse("stopped before its thread ran", early.isAlive());
	}
}
