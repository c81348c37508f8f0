package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.Main;
import unnamed.Suite;

/** The first start of the shipped demo build, its main menu, help, about and exit*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	static GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Drive.launch();
	}

	@Test
	public void a_firstStartAsksLanguageAndSoundThenLoadsToTheMainMenu() throws Exception {
		Drive.await(3);
		assertEquals(0, GameCanvas.languageIndex);
		// Row 1 of the language question gives language index 2, the French texts.
		Drive.choose(3, 1);
		Drive.await(17);
		assertEquals(2, GameCanvas.languageIndex);
		assertEquals(Drive.text("fr.dat", 4), GameCanvas.strings[4]);
		assertEquals(1, c.choices[17]);
		// The sound question starts on row 1; UP then FIRE takes row 0, which sets sound mode 2.
		Suite.step(Suite.UP);
		Suite.step(Suite.FIRE);
		// no brand image ships, so the loading screens follow at once
		for (int state : new int[] { 10, 11, 19 }) {
			Suite.waitFor("loading state " + state, () -> c.menuState == state, 20000);
		}
		Drive.await(12);
		assertEquals(2, c.soundMode);
		Suite.step(Suite.LEFT);
		Drive.await(2);
		assertEquals(0, c.choices[2]);
	}

	@Test
	public void b_theDemoBuildCreatesTheStoreButNeverWritesIt() throws Exception {
		byte[] saved = Drive.record();
		assertEquals(220, saved.length);
		// the defaults of the first start, not the language and sound answers given since
		assertEquals(0, saved[0]);
		assertEquals(1, saved[1]);
		assertEquals(0, saved[3]);
		assertEquals(1, saved[10]);
		assertEquals(0, saved[11]);
		// Bytes 31 to 33 hold a number little-endian, each byte offset by 128, less 10000. For
		// example, 100, -91 and -128 give 228 + 37·256 + 0 − 10000 = −300.
		assertEquals(-300, saved[31] + 128 + (saved[32] + 128 << 8) + (saved[33] + 128 << 16) - 10000);
		// The language chosen since lives only in memory, while the store keeps 0.
		assertEquals(2, c.saveData[3]);
	}

	@Test
	public void c_mainMenuCursorWrapsBothWays() throws Exception {
		// From row 0, UP wraps to the last row, 7.
		Suite.step(Suite.UP);
		assertEquals(7, c.choices[2]);
		Suite.step(Suite.DOWN);
		assertEquals(0, c.choices[2]);
		Suite.step(Suite.DOWN);
		assertEquals(1, c.choices[2]);
		Suite.step(Suite.UP);
		assertEquals(0, c.choices[2]);
	}

	@Test
	public void d_helpAndAboutScrollAndReturn() throws Exception {
		for (int row = 5; row <= 6; row++) {
			Drive.choose(2, row);
			Drive.await(16);
			assertEquals(row, c.titleIndex);
			assertEquals(0, c.scrollRow);
			// Two presses past the end check that the scroll stops at the last row.
			int last = c.lineCount - c.visibleRows + 1;
			assertTrue(last > 1);
			for (int i = 0; i < last + 2; i++) {
				Suite.step(Suite.DOWN);
			}
			assertEquals(last, c.scrollRow);
			Suite.step(Suite.UP);
			assertEquals(last - 1, c.scrollRow);
			Suite.step(Suite.SOFT_RIGHT);
			Drive.await(2);
		}
		// the about text carries the suite's version; each line break keeps the word before it,
		// and the one that ends the text ends the wrap
		assertEquals("FR TEXT 71 1.0.0", c.wrappedLines[0]);
		assertEquals("LINE 12", c.wrappedLines[11]);
		assertEquals(11, c.lineCount);
	}

	@Test
	public void d_theBitmapFontDrawsAnEnyeAsNWithATilde() throws Exception {
		Method map = GameCanvas.class.getDeclaredMethod("toDisplayString", char.class);
		map.setAccessible(true);
		assertEquals("Nf", map.invoke(c, '\u00d1'));
	}

	@Test
	public void e_exitAsksAndEndsTheSuite() throws Exception {
		// The exit question starts on row 1, which returns to the main menu; row 0 ends the suite.
		Drive.choose(2, 7);
		Drive.await(8);
		assertEquals(1, c.choices[8]);
		Suite.step(Suite.FIRE);
		Drive.await(2);
		Drive.choose(2, 7);
		Drive.await(8);
		Suite.step(Suite.UP);
		Suite.step(Suite.FIRE);
		Suite.waitFor("the suite's end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main), 5000);
		// the game's timer has stopped with it
		int frames = GameMidlet.counter;
		Thread.sleep(300);
		assertEquals(frames, GameMidlet.counter);
	}
}
