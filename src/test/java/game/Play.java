package game;

import unnamed.Suite;

/** Drives the puzzle game through the suite's real launch path*/
final class Play {

	/** Key codes of the digits 0..9 start here*/
	static final int KEY_NUM0 = 48;
	static final int SOFT_LEFT = Suite.SOFT_LEFT;//mask 4096, finish the session
	static final int POUND = 35;//mask 16384, the code's debug key

	static void launch(String... overrides) throws Exception {
		Suite.launch(1, overrides);
		// Returns only once the main menu is up.
		menu(Menu.MAIN);
	}

	static void menu(int menu) throws InterruptedException {
		// A menu counts only while no puzzle screen exists.
		Suite.waitFor("menu " + menu, () -> Game.screen == null && Menu.current == menu, 20000);
	}

	static PuzzleScreen state(int state) throws InterruptedException {
		Suite.waitFor("state " + state, () -> Game.screen != null && Game.screen.state == state, 40000);
		return Game.screen;
	}

	/** Waits for the round in the given state, or in state 0 or 1 for state -1*/
	static PuzzleScreen round(int round, int state) throws InterruptedException {
		Suite.waitFor("round " + round, () -> Game.screen != null && Game.screen.roundCount == round
				&& (Game.screen.state == state || state == -1 && Game.screen.state < 2), 40000);
		return Game.screen;
	}

	/** From the main menu to puzzle p of the select grid, at the given tier*/
	static void choose(int p, int tier) throws Exception {
		pick(p);
		menu(Menu.TIERS);
		for (int j = 0; j < tier; j++) {
			Suite.step(Suite.DOWN);
		}
		Suite.step(Suite.FIRE);
	}

	/** From the main menu to puzzle p of the select grid, and fire*/
	static void pick(int p) throws Exception {
		Suite.step(Suite.FIRE);
		menu(Menu.PUZZLES);
		for (int i = 0; i < 16; i++) {
			if (PuzzleScreen.selectGrid[i / 4][i % 4] == p) {
				for (int j = 0; j < i; j++) {
					Suite.step(Suite.RIGHT);
				}
			}
		}
		Suite.step(Suite.FIRE);
	}

	/** Moves the board cursor one cell at a time*/
	static void moveTo(PuzzleScreen s, int col, int row) throws InterruptedException {
		while (s.cursorCol != col || s.cursorRow != row) {
			// Compares the linear index, so a step on either axis ends the wait.
			int before = s.cursorCol + s.cursorRow * s.gridCols;
			// Columns are matched first, then rows.
			Suite.step(s.cursorCol < col ? Suite.RIGHT : s.cursorCol > col ? Suite.LEFT : s.cursorRow < row ? Suite.DOWN : Suite.UP);
			Suite.waitFor("cursor", () -> s.cursorCol + s.cursorRow * s.gridCols != before, 5000);
		}
	}

	/** Waits until the summary's bar has filled and leaves it*/
	static void leaveSummary(PuzzleScreen s) throws InterruptedException {
		Suite.waitFor("summary", () -> s.state == 3 && s.stateTicks > 40, 20000);
		Suite.step(Suite.FIRE);
	}

	/** The points the code gives for wins and losses against a par: 8.8 fixed point*/
	static int points(int wins, int losses, int par) {
		// A loss costs half a win, and the result never goes below 0. With par 4, one win and one
		// loss give 64 - 32 = 32, that is 0.125.
		int score = Math.max(0, (wins << 16) / (par << 8) - (losses << 16) / ((par * 2) << 8));
		// 256000 is 1000 in 8.8; both shifts drop the fractions, so 0.125 gives 125 points.
		return ((score * 256000) >> 8) >> 8;
	}
}
