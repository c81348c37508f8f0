package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Suite;

/** A puzzle of each mode, one round right and one wrong, to its summary and back to the menu*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleModesTest {

	/**
	 * Indexed by the moves in answerOrder: 0 left, 1 up, 2 right, 3 down.
	 */
	private static final int[] KEYS = { Suite.LEFT, Suite.UP, Suite.RIGHT, Suite.DOWN };

	@BeforeClass
	public static void launch() throws Exception {
		Play.launch();
	}

	/** Finishes the session with the finish key and checks the summary of one win and one loss*/
	private static PuzzleScreen finish(int puzzle) throws Exception {
		// Round 2 means two rounds are done, one right and one wrong.
		PuzzleScreen s = Play.round(2, -1);
		Suite.step(Play.SOFT_LEFT);
		Play.state(3);
		assertEquals(1, s.wins);
		assertEquals(1, s.losses);
		// Scored against the first tier's par.
		assertEquals(Play.points(1, 1, PuzzleScreen.parWins[puzzle][0]), s.points);
		assertEquals(-1, s.ratingIndex);
		// Each puzzle is played once here, so this score is its best for tier 0.
		assertEquals(s.points, PuzzleScreen.bestScores[puzzle][0]);
		return s;
	}

	private static void backToMain(PuzzleScreen s) throws Exception {
		Play.leaveSummary(s);
		Play.menu(Menu.PUZZLES);
		Suite.step(Play.SOFT_LEFT);
		Play.menu(Menu.MAIN);
	}

	@Test
	public void mode0_colourSequence() throws Exception {
		Play.choose(0, 0);
		PuzzleScreen s = Play.round(0, 1);
		for (int move : s.answerOrder) {
			Suite.step(KEYS[move]);
		}
		s = Play.round(1, 1);
		// (first + 1) % 3 differs from the first move for any move 0 to 3, so the round is lost.
		Suite.step(KEYS[(s.answerOrder[0] + 1) % 3]);
		s = finish(0);
		assertEquals(4, s.percent);
		assertEquals(1, Game.session.moveCount);
		// The finish key is shut out on the summary, so the result is not recorded twice.
		Suite.step(Play.SOFT_LEFT);
		assertEquals(3, s.state);
		assertEquals(1, Game.session.moveCount);
		assertNull(Game.panelImage);
		backToMain(s);
	}

	@Test
	public void mode2_arithmetic() throws Exception {
		Play.choose(2, 0);
		PuzzleScreen s = Play.round(0, 1);
		String answer = "" + s.answerValue;
		for (int i = 0; i < answer.length(); i++) {
			// Digit d is sent as key code 48 + d.
			Suite.step(Play.KEY_NUM0 + answer.charAt(i) - '0');
		}
		s = Play.round(1, 1);
		int first = ("" + s.answerValue).charAt(0) - '0';
		// (first + 1) % 10 always differs from the first digit, so the entry is wrong from its
		// first key.
		Suite.step(Play.KEY_NUM0 + (first + 1) % 10);
		backToMain(finish(2));
	}

	/** Each step of the stack count takes away at least one and leaves at least one*/
	@Test
	public void mode2_stackCountTakesAwayUpToTheRunningTotal() throws Exception {
		// Built with null to run setupQuestion alone; it is private, so it is called through
		// reflection.
		PuzzleScreen s = new PuzzleScreen(null, 2, 12);
		Method setup = PuzzleScreen.class.getDeclaredMethod("setupQuestion");
		setup.setAccessible(true);
		boolean more = false;
		for (int n = 0; n < 100; n++) {
			// Reset before every setup so each question is drawn at the same round.
			s.roundCount = 5;
			setup.invoke(s);
			// answerGuess[0] starts the total; answerOrder 1 adds the next guess, 0 takes it away.
			int total = s.answerGuess[0];
			for (int i = 1; i < s.answerOrder.length; i++) {
				total += s.answerOrder[i] == 1 ? s.answerGuess[i] : -s.answerGuess[i];
				// Shows that some take-away was more than one, so the bound is not met only by
				// taking away ones.
				more |= s.answerOrder[i] == 0 && s.answerGuess[i] > 1;
				assertTrue(total >= 1);
			}
			// The final total is the answer, kept in selectedOp.
			assertEquals(total, s.selectedOp);
		}
		assertTrue(more);
	}

	@Test
	public void mode3_cellPattern() throws Exception {
		Play.choose(4, 0);
		PuzzleScreen s = Play.round(0, 1);
		for (int i = 0; i < s.grid.length; i++) {
			if (s.grid[i] == 1) {
				// The board is 3 wide: index = row * 3 + col.
				Play.moveTo(s, i % 3, i / 3);
				Suite.step(Suite.FIRE);
			}
		}
		s = Play.round(1, 1);
		// Fires on empty cells until the round leaves play.
		for (int i = 0; s.state == 1; i++) {
			if (s.grid[i] == 0) {
				Play.moveTo(s, i % 3, i / 3);
				Suite.step(Suite.FIRE);
			}
		}
		assertFalse(s.lastAnswerCorrect);
		backToMain(finish(4));
	}
}
