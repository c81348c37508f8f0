package game2;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Suite;

/** Losing the lives of a demo game: each fall costs one, the third ends the game, quitting returns to the menu*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

	static GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Drive.toMainMenu();
		Drive.startDemo();
	}

	@Test
	public void a_aFallWithLivesLeftCostsOneAndRestartsTheLevel() throws Exception {
		// The demo starts with two lives, so this loop covers both falls that leave one. The fall
		// screen shows the count before the loss; the restart after FIRE has one fewer and no
		// coins.
		for (int lives = 2; lives > 0; lives--) {
			Drive.fall();
			assertEquals(lives, c.menuPage);
			Suite.step(Suite.FIRE);
			Drive.await(9);
			assertEquals(lives - 1, c.lives);
			assertEquals(0, c.coins);
			Drive.play();
		}
	}

	@Test
	public void b_theFallWithNoLifeLeftIsGameOverAndQuitEndsTheDemoGame() throws Exception {
		// This runs after test a has spent both spare lives, so this fall leaves none.
		Drive.fall();
		assertEquals(0, c.menuPage);
		assertEquals(0, c.choices[6]);
		Drive.choose(6, 1);
		Drive.await(32);
		// the demo's end text, and its right soft key back to the main menu
		assertEquals(189, c.titleIndex);
		assertEquals(10, c.rightSoftKey);
		assertEquals(0, c.levelIndex);
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(2);
	}
}
