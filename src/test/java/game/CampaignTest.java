/*
 * Plays the four-round campaign from the main menu's second row and ends each puzzle at once with
 * the debug key. It then checks the total screen: each of the four icon slots came up, the round
 * points add up to Game.totalScore, and every round is stored as 100.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Suite;

public class CampaignTest {

	@Test
	public void fourPuzzlesOnePerCategoryToTheTotal() throws Exception {
		Play.launch();
		Suite.step(Suite.DOWN);
		Suite.step(Suite.FIRE);
		int total = 0;
		boolean[] slots = new boolean[4];
		for (int round = 0; round < 4; round++) {
			int r = round;
			// r is a final copy of round for the lambda; state below 2 means the round is still in
			// play, before its summary.
			Suite.waitFor("round " + r, () -> Game.screen != null && Game.roundIndex == r && Game.screen.state < 2, 40000);
			PuzzleScreen s = Game.screen;
			slots[PuzzleScreen.iconSlots[Game.puzzleIndex]] = true;
			Suite.step(Play.POUND);//the debug key scores the puzzle as 40 wins
			Play.state(3);
			assertEquals(40, s.wins);
			total += s.points;
			Play.leaveSummary(s);
		}
		Play.menu(Menu.TOTAL);
		assertArrayEquals(new boolean[] { true, true, true, true }, slots);
		assertEquals(total, Game.totalScore);
		assertArrayEquals(new int[] { 100, 100, 100, 100 }, Game.roundScores);
		assertArrayEquals(Game.roundScores, Game.session.scores);
		assertEquals(-1, Game.unlockHint);
		Suite.step(Suite.FIRE);
		Play.menu(Menu.MAIN);
	}
}
