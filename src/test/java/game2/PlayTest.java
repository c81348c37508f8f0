/*
 * Plays the demo from the main menu through level 0, its results and into level 1. The tests run
 * in name order on one canvas, and each continues the run of the test before it.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Suite;

/** The shipped demo build played from its start screen: level 0 to its end, the results, the next level*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	static GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Drive.toMainMenu();
	}

	@Test
	public void a_theDemoStartsLevelZeroWhoseFirstHintHoldsPlayUntilFire() throws Exception {
		Drive.choose(2, 1);
		Drive.await(31);
		Suite.step(Suite.FIRE);
		Drive.await(9);
		// At the level's start screen the game waits for a key.
		assertTrue(c.inputPending);
		assertEquals(0, c.levelIndex);
		assertEquals(2, c.lives);
		Suite.step(Suite.FIRE);
		Suite.waitFor("play", () -> c.menuState == 1, 5000);
		assertEquals(1, c.hintShowing);
		int y = c.playerY;
		Thread.sleep(500);
		// playerY holds still for 500 ms while the first hint is up.
		assertEquals(y, c.playerY);
		Suite.step(Suite.FIRE);
		assertEquals(0, c.hintShowing);
		// The climb shows as a falling playerY.
		Suite.waitFor("the climb", () -> c.playerY < y, 2000);
	}

	@Test
	public void b_levelZeroEndsAndFiftyCoinsGaveALife() throws Exception {
		Drive.playUntil("the level's end", () -> c.menuState == 14, 30000);
		assertEquals(0, c.levelIndex);
		assertTrue(c.coins >= 50 && c.coins < 100);
		// Lives go from 2 to 3 with between 50 and 99 coins.
		assertEquals(3, c.lives);
		// the next level opens and this one counts as done with 50 coins (in memory only: a demo saves nothing)
		assertEquals(2, c.saveData[10]);
		assertEquals(1, c.saveData[11]);
	}

	@Test
	public void c_theResultsCountTheCoinsUpAndFireSkipsTheCount() throws Exception {
		Drive.await(14);
		// Row 0 of the level-end menu opens the results, menu state 24.
		Drive.choose(14, 0);
		Drive.await(24);
		// The tally is partway: above 0 and below the coins collected.
		assertTrue(c.coinsTallied > 0 && c.coinsTallied < c.coins);
		Suite.step(Suite.FIRE);
		assertEquals(c.coins, c.coinsTallied);
		assertEquals(24, c.menuState);
	}

	@Test
	public void d_fireThenGoesOnToTheNextLevel() throws Exception {
		Suite.step(Suite.FIRE);
		Drive.await(9);
		assertEquals(1, c.levelIndex);
		assertEquals(0, c.coins);
		// Lives carry over to the next level; coins start again at 0.
		assertEquals(3, c.lives);
		Suite.step(Suite.FIRE);
		Suite.waitFor("play", () -> c.menuState == 1, 5000);
		assertEquals(1, c.mapLevel);
		int y = c.playerY;
		Suite.waitFor("the climb", () -> c.playerY < y - 40 && c.coins > 0, 5000);
		// Level 1 plays without a hint holding it.
		assertEquals(0, c.hintShowing);
	}
}
