package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Suite;

/** The two key sequences keyPressed watches for, and the hit rule the second one lifts*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatTest {

	/**
	 * Sent as the characters' codes, which equal the KEY_NUM codes: '1' is 49.
	 */
	static final int[] UNLOCK = { '1', '3', '9', '7', '3', '1' }, TOGGLE = { '1', '7', '9', '3', '7', '1' };

	static GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Drive.toMainMenu();
	}

	static void type(int... keys) throws InterruptedException {
		for (int key : keys) {
			Suite.step(key);
		}
	}

	@Test
	public void a_theFirstSequenceOpensAndCompletesEveryLevel() throws Exception {
		// another key inside the sequence starts it over
		type('1', '3', '9', '0', '7', '3');
		// Level 1's entry is still 0, so the broken sequence opened nothing.
		assertEquals(0, c.saveData[11]);
		type(UNLOCK);
		for (int level = 0; level < 20; level++) {
			// Entries 10 to 29 hold the 20 levels, each set to 2.
			assertEquals(2, c.saveData[10 + level]);
		}
		assertEquals(1, c.saveData[30]);
		assertEquals(1, c.bonusUnlocked);
		assertEquals(2, c.menuState);
	}

	/**
	 * In the pause menu, sets the level's first hazard right at the falling player, so the first
	 * frame of play after the menu runs into it.
	 */
	static int hazardAtThePlayer() {
		int h = 0;
		// Type 7 is the hazard; the loop runs past the array if the level has none.
		while (c.objType[h] != 7) {
			h++;
		}
		// Cast to byte, so a playerX above 130 wraps the hazard's x.
		c.objX[h] = (byte) (c.playerX - 3);
		c.objY[h] = c.playerY;
		c.objAnim[h] = 0;
		c.objParam[h] = 0;
		c.objState[h] = 0;
		c.eventType = 1;
		// Falling at speed 5 brings the player onto the hazard in the first frame.
		c.velocityY = 5;
		return h;
	}

	@Test
	public void b_theSecondSequenceMakesAHitHarmless() throws Exception {
		Drive.startDemo();
		Drive.playUntil("some coins", () -> c.coins > 2 && c.hintShowing == 0, 10000);
		// The right soft key opens the pause menu, state 13.
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(13);
		type(TOGGLE);
		assertEquals(1, c.cheatFlags[5]);
		int coins = c.coins, lives = c.lives, h = hazardAtThePlayer();
		// Row 0 of the pause menu takes play up again.
		Drive.choose(13, 0);
		// the hazard breaks instead
		Suite.waitFor("the hazard's end", () -> c.objType[h] != 7, 2000);
		// Coins may still rise from ones passed in that frame.
		assertTrue(c.coins >= coins);
		assertEquals(lives, c.lives);
		assertEquals(0, c.crashFlag);
	}

	@Test
	public void c_typedAgainItTurnsOffAndAHitCostsCoinsNotALife() throws Exception {
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(13);
		type(TOGGLE);
		assertEquals(0, c.cheatFlags[5]);
		int coins = c.coins, lives = c.lives;
		hazardAtThePlayer();
		Drive.choose(13, 0);
		Suite.waitFor("the hit", () -> c.crashFlag == 1, 2000);
		// up to ten coins fly off (a coin the player passes in that frame may still count)
		int dropped = 0;
		for (int i = 0; i < 354; i++) {
			// Type 18 is a coin that flew off.
			if (c.objType[i] == 18) {
				dropped++;
			}
		}
		// At most ten, and never more than were held.
		assertEquals(Math.min(10, coins), dropped);
		assertTrue(c.coins < coins);
		assertEquals(lives, c.lives);
		assertEquals(1, c.menuState);
	}
}
