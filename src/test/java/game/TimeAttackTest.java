/*
 * Enters the time menu from the main menu's third row, starts the first tier and fills in puzzle
 * 16's blank cells from its solution. It checks that the finish time becomes record [0][0] under
 * the session's name.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Suite;

public class TimeAttackTest {

	@Test
	public void sudokuFilledInSetsTheRecordTime() throws Exception {
		Play.launch();
		Suite.step(Suite.DOWN);
		Suite.step(Suite.DOWN);
		Suite.step(Suite.FIRE);
		Play.menu(Menu.TIME);
		Suite.step(Suite.FIRE);
		Play.menu(Menu.TIERS);
		Suite.step(Suite.FIRE);
		PuzzleScreen s = Play.state(1);
		assertEquals(16, Game.puzzleIndex);
		int blanks = 0;
		for (int i = 0; i < 81; i++) {
			if (s.gridState[i] == -1) {
				blanks++;
				Play.moveTo(s, i % 9, i / 9);
				if (blanks == 1) {//a wrong digit first: the board stays in play
					// grid[i] % 9 + 1 always differs from a digit 1..9: 9 gives 1 and 4 gives 5.
					Suite.step(Play.KEY_NUM0 + s.grid[i] % 9 + 1);
					Suite.waitFor("wrong digit", () -> s.gridState[s.cursorIndex] != -1, 5000);
					assertEquals(1, s.state);
				}
				int cell = i;
				Suite.step(Play.KEY_NUM0 + s.grid[i]);
				Suite.waitFor("digit", () -> s.gridState[cell] == s.grid[cell], 5000);
			}
		}
		assertEquals(15, blanks);
		Play.state(3);
		assertTrue(s.newRecord);
		assertTrue(s.score > 0);
		assertEquals(s.score, PuzzleScreen.bestTimes[0][0]);
		assertEquals(Game.session.name, PuzzleScreen.bestPlayers[0][0]);
		Play.leaveSummary(s);
		Play.menu(Menu.TIME);
	}
}
