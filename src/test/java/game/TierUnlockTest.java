package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Suite;

/** A full build: 80% opens the next tier of that puzzle*/
public class TierUnlockTest {

	@Test
	public void topRatingOpensTheNextTier() throws Exception {
		Play.launch("ms-demoMode", "0");
		assertFalse(Game.tierLocked());
		assertFalse(Game.session.unlocked[0][1]);
		Play.choose(0, 0);
		PuzzleScreen s = Play.round(0, -1);
		Suite.step(Play.POUND);
		Play.state(3);
		assertEquals(2, s.ratingIndex);
		assertTrue(Game.session.unlocked[0][1]);
		assertFalse(Game.session.unlocked[0][2]);
		assertEquals(1, Game.unlockHint);
		Play.leaveSummary(s);
		Play.menu(Menu.NOTICE);
		Suite.step(Suite.FIRE);
		Play.menu(Menu.PUZZLES);
		assertEquals(-1, Game.unlockHint);
		Suite.step(Play.SOFT_LEFT);
		Play.choose(0, 1);
		Play.state(4);
		assertEquals(1, Game.tier);
	}
}
