/*
 * Checks PhysicsBody's speed caps, the ground bounce of kind 27, wind on kind 22, and the shared
 * frozen flag.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhysicsBodyTest {

	@Test
	public void speedsStopAtTheirCapsAndTheAccelerationEnds() {
		PhysicsBody body = new PhysicsBody(0);
		body.accelX = 1000000;
		body.accelY = 1000000;
		body.advance(10, 0);
		// One step at this acceleration overshoots, so speed is clamped to 2,300,000 in X and
		// 2,500,000 in Y, and each acceleration is cleared.
		assertEquals(2300000, body.velocityX);
		assertEquals(0, body.accelX);
		assertEquals(2500000, body.velocityY);
		assertEquals(0, body.accelY);
		body.accelY = -1000000;
		body.advance(10, 0);
		// The Y cap applies downward too, at -2,500,000.
		assertEquals(-2500000, body.velocityY);
		assertEquals(0, body.accelY);
	}

	@Test
	public void kind27BouncesOffTheGroundAtHalfSpeed() {
		PhysicsBody ball = new PhysicsBody(27);
		ball.y = 100;
		ball.velocityY = -1000000;
		ball.advance(10, 0);
		// A body falling from y 100 at -1,000,000 is stopped at 0 and rebounds at half speed,
		// 500,000.
		assertEquals(0, ball.y);
		assertEquals(500000, ball.velocityY);
	}

	@Test
	public void kind22DriftsWithTheWindOthersDoNot() {
		PhysicsBody leaf = new PhysicsBody(22);
		PhysicsBody stone = new PhysicsBody(0);
		leaf.advance(10, 3);
		stone.advance(10, 3);
		// A wind of 3 moves kind 22 by 3 in one step, while kind 0 stays put.
		assertEquals(3, leaf.x);
		assertEquals(0, stone.x);
	}

	@Test
	public void frozenStopsMotionWhileTicksGoOn() {
		PhysicsBody body = new PhysicsBody(0);
		body.velocityX = 100000;
		// The flag is static and shared by every body, so it is cleared in finally to keep later
		// steps from freezing.
		PhysicsBody.frozen = true;
		try {
			body.advance(10, 0);
		} finally {
			PhysicsBody.frozen = false;
		}
		assertEquals(0, body.x);
		// While frozen, ticks still count the 10 ms but the position stays.
		assertEquals(10, body.ticks);
		body.advance(10, 0);
		// Position moves by speed times step, shifted right by 15: 1,000,000 >> 15 gives 30.
		assertEquals(100000 * 10 >> 15, body.x);
	}
}
