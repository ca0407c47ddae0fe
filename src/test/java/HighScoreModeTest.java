/*
 * Checks the rank that submitScore returns and that the table is stored and read back by a fresh
 * HighScoreMode.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreModeTest extends GameHarness {

	/**
	 * Table 1 holds one column; the returned rank counts from 1.
	 */
	static int submit(HighScoreMode table, int score) {
		return table.submitScore(1, new int[] { score });
	}

	@Test
	public void scoresRankFromTheTopEqualOnesBelowAndTheTableIsReadBack() {
		start();
		HighScoreMode hof = game.highScoreMode;
		assertEquals(1, submit(hof, 30));
		assertEquals(1, submit(hof, 50));
		// An equal score ranks below the one already there: after 50 and 30, a 40 takes place 2,
		// and the next 40 takes place 3.
		assertEquals(2, submit(hof, 40));
		assertEquals(3, submit(hof, 40));
		assertEquals(5, submit(hof, 10));
		// Rows now hold 50, 40, 40, 30, 10, so 5 ranks past the five rows, and so does a tying 10.
		assertEquals(6, submit(hof, 5));
		assertEquals(6, submit(hof, 10));

		HighScoreMode reread = new HighScoreMode();
		reread.init(game, game.gameMenu, game.display);
		// 45 ranks 2 against the stored 50, so the scores were saved and loaded again.
		assertEquals(2, submit(reread, 45));
	}
}
