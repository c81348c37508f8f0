/*
 * Pauses a demo game by leaving the host and through the pause menu, then checks that resume,
 * restart and quit each lead where they should. The tests run in name order on one canvas, which
 * launch sets up once, so each test starts wherever the one before left the game. play() snapshots
 * ten game fields so a resumed game can be compared with assertArrayEquals, and played() measures
 * how long the game has gone without input.
 */
package game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Suite;

/** Pausing a demo game: leaving the suite and coming back, and the pause menu's resume, restart and quit*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

	/**
	 * Shared by every test and by the waitFor lambdas; it is set only in launch.
	 */
	static GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Drive.toMainMenu();
		Drive.startDemo();
		// Waits for more than two coins and no hint on screen, so the pause catches the game in
		// actual play.
		Drive.playUntil("some coins", () -> c.coins > 2 && c.hintShowing == 0, 10000);
	}

	static int[] play() {
		// Index 1 is playerY, which the restart test compares against.
		return new int[] { c.playerX, c.playerY, c.cameraY, c.eventType, c.velocityY, c.coins, c.score, c.lives, c.levelIndex, c.objCount };
	}

	static long played() {
		// Milliseconds since GameMidlet's last recorded input for the running instance.
		return System.currentTimeMillis() - GameMidlet.getLastInputTime(GameMidlet.instance);
	}

	@Test
	public void a_leavingTheSuitePausesAndComingBackResumesTheExactState() throws Exception {
		Drive.hostPause(true);
		Drive.await(7);
		assertEquals(1, c.pausedMenuState);
		int[] paused = play();
		// Read while paused; the 1000 ms sleep below must not show up in it after the resume.
		long before = played();
		Thread.sleep(1000);
		Drive.hostPause(false);
		Thread.sleep(300);
		assertEquals(7, c.menuState);
		assertArrayEquals(paused, play());
		// time paused does not count toward the demo's minute of play
		assertTrue(played() < before + 300);
		// Until FIRE brings back menu state 1, which these tests treat as play; the snapshot must
		// still match, so neither waiting nor resuming moved anything.
		Drive.pressUntil(Suite.FIRE, "play", () -> c.menuState == 1);
		assertArrayEquals(paused, play());
		assertEquals(0, c.leftSoftKey);
		assertEquals(4, c.rightSoftKey);
	}

	@Test
	public void c_thePauseMenuResumesAndRestartsTheLevel() throws Exception {
		Drive.playUntil("more coins", () -> c.coins > 5, 10000);
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(13);
		int[] paused = play();
		// The pause menu opens with its cursor on row 0, which resumes.
		assertEquals(0, c.choices[13]);
		Drive.pressUntil(Suite.FIRE, "play", () -> c.menuState == 1);
		assertArrayEquals(paused, play());
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(13);
		// Row 1 restarts the level: coins drop to 0, the two lives stay, and the player starts
		// lower than where it paused, because playerY falls as the player climbs.
		Drive.choose(13, 1);
		Drive.await(9);
		assertEquals(0, c.coins);
		assertEquals(2, c.lives);
		assertTrue(c.playerY > paused[1]);
		Drive.play();
	}

	@Test
	public void d_quitAsksFirstThenEndsTheDemoGameForTheMainMenu() throws Exception {
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(13);
		// the last row quits; its question starts on "no", which returns to the pause menu
		Suite.step(Suite.UP);
		Suite.step(Suite.FIRE);
		Drive.await(26);
		// The quit question starts on choice 1, and FIRE there leads back to menu state 13.
		assertEquals(1, c.choices[26]);
		Suite.step(Suite.FIRE);
		Drive.await(13);
		Suite.step(Suite.UP);
		Suite.step(Suite.FIRE);
		Drive.await(26);
		// This moves the question to choice 0, which ends the demo game with the end text 189.
		Suite.step(Suite.UP);
		Suite.step(Suite.FIRE);
		Drive.await(32);
		assertEquals(189, c.titleIndex);
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(2);
	}
}
