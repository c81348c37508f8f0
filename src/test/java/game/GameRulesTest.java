/*
 * Calls Game's static helpers directly, without a launch: 8.8 fixed-point multiply and divide,
 * whole-degree sine and cosine scaled so that 256 is one, bounded randoms, and score and status
 * text.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameRulesTest {

	@Test
	public void fixedPointMultiplyAndDivide() {
		assertEquals(384, Game.multiply(3 * 256, 128));
		assertEquals(1000, Game.multiply(256, 1000 * 256) >> 8);
		// 10/4 is 2.5, which is 640 in 8.8; dividing by zero gives 0 instead of throwing.
		assertEquals(10 * 256 / 4, Game.divide(10 << 8, 4 << 8));
		assertEquals(-128, Game.divide(-1 << 8, 2 << 8));
		assertEquals(0, Game.divide(5 << 8, 0));
		// large values do not overflow the intermediate product
		assertEquals(290 << 8, Game.multiply(Game.divide(300 << 8, 300 << 8), 290 << 8));
	}

	@Test
	public void sineAndCosineOfAnyWholeDegree() {
		assertEquals(0, Game.sin(0));
		assertEquals(256, Game.sin(90));
		assertEquals(-256, Game.sin(-90));
		assertEquals(256, Game.sin(450));
		assertEquals(-256, Game.cos(180));
		assertEquals(Game.sin(30), Game.sin(30 - 3600));
		assertEquals(128, Game.sin(30));
		// 12416 is 48.5 in 8.8; multiplied by sin 90, which is 1.0, and shifted down, it truncates
		// to 48.
		assertEquals(48, Game.multiply(12416, Game.sin(90)) >> 8);
	}

	@Test
	public void randomsStayInRangeAndEmptyRangesGiveZero() {
		assertEquals(0, Game.nextInt(0));
		assertEquals(0, Game.nextInt(-1));
		boolean[] seen = new boolean[13];
		for (int i = 0; i < 2000; i++) {
			int r = Game.randomOffset(6);
			assertTrue(r >= -6 && r <= 6);
			seen[r + 6] = true;
			assertTrue(Game.nextInt(3) < 3);
		}
		for (boolean b : seen) {
			assertTrue(b);
		}
	}

	@Test
	public void scoreAndStatusTexts() {
		// 61550 ms is 61.55 s, so it shows as one minute and 01.5, cut to one decimal.
		assertEquals("1:01.5", Game.formatScore(61550, true, true));
		assertEquals("0:09.0", Game.formatScore(9000, true, true));
		Game.messages = new String[] { "%0 OF %1", "NONE" };
		// %0 and %1 are replaced by the array's entries in order; a text with no markers ignores
		// the array.
		assertEquals("3 OF 4", Game.formatStatus(0, new String[] { "3", "4" }));
		assertEquals("NONE", Game.formatStatus(1, new String[] { "3" }));
	}
}
