/*
 * Plays one round from the menu and checks that the saved score, the rank line and the shown table
 * agree.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class PlayRoundTest extends GameHarness {

	@Test
	public void aThrownBallEndsTheRoundInTheTableWithItsScoreAndRank() throws Exception {
		startToMenu();
		choose(0);
		// Waits until the power passes 30 so the throw travels far enough to score above 0.
		waitFor("the round with some power", () -> MenuStore.getMode() == 1 && (Integer) field(Main.class, game, "power") > 30);
		press(FIRE);
		waitFor("the table", () -> MenuStore.getMode() == 2 && text().startsWith("You are number 1!"));
		DataInputStream hof = record("HoF");
		// The record starts with two strings before the first score.
		hof.readUTF();
		hof.readUTF();
		int score = hof.readInt();
		assertTrue(score > 0);
		assertEquals("You are number 1!/1.  " + score + "/2.  0/3.  0/4.  0/5.  0", text());
	}
}
