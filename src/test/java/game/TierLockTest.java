package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Suite;

/** The shipped descriptor is a demo build: no tier opens, however well a puzzle goes*/
public class TierLockTest {

	@Test
	public void topRatingUnlocksNothingInTheDemo() throws Exception {
		Play.launch();
		assertTrue(Game.tierLocked());
		// With moveCount 3 this play is the fourth, so the notice follows the summary.
		Game.session.moveCount = 3;
		Play.choose(0, 0);
		PuzzleScreen s = Play.round(0, -1);
		// The debug key wins the round outright, for the top rating, index 2.
		Suite.step(Play.POUND);
		Play.state(3);
		assertEquals(2, s.ratingIndex);
		assertFalse(Game.session.unlocked[0][1]);
		assertEquals(-1, Game.unlockHint);
		// Every 4th play shows the notice text.
		Play.leaveSummary(s);
		Play.menu(Menu.NOTICE);
		assertEquals(1, Game.session.attempts);
		Suite.step(Suite.FIRE);
		Play.menu(Menu.PUZZLES);
		Suite.step(Suite.FIRE);
		Play.menu(Menu.TIERS);
		assertFalse(Menu.tierOpen(1));
		// Firing on the locked tier 1 leaves the tier menu up.
		Suite.step(Suite.DOWN);
		Suite.step(Suite.FIRE);
		Play.menu(Menu.TIERS);
		Suite.step(Play.SOFT_LEFT);
		Play.menu(Menu.MAIN);
		// tutorialMode does not open tier 1 either.
		PuzzleScreen.tutorialMode = true;
		assertFalse(Menu.tierOpen(1));
	}
}
