/*
 * Steps the start menu through its language list, the chosen language's demo texts and the choice
 * of demo, then launches a demo. The suite starts once, and the tests run in name order. Each
 * reads private DemoMenu fields by reflection through Suite.menu on the current screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Suite.menu;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoMenuTest {

	@BeforeClass
	public static void startSuite() throws Exception {
		Suite.start();
	}

	@Test
	public void a_languageListWrapsBothWays() throws Exception {
		assertEquals(0, menu("selection"));
		Suite.step(Suite.UP);
		// UP from row 0 wraps to the last row, index 5.
		assertEquals(5, menu("selection"));
		Suite.step(Suite.DOWN);
		assertEquals(0, menu("selection"));
		Suite.step(Suite.DOWN);
		assertEquals(1, menu("selection"));
	}

	@Test
	public void b_fireShowsTheChosenLanguagesDemoTexts() throws Exception {
		// Selection is 1 here, as the test before left it.
		assertEquals("FRANCAIS", ((String[]) menu("labels"))[1]);
		Suite.step(Suite.FIRE);
		// fr.dat holds a count as an int and then that many UTF strings.
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/fr.dat"));
		String[] expected = new String[in.readInt()];
		for (int i = 0; i < expected.length; i++) {
			expected[i] = in.readUTF();
		}
		assertArrayEquals(expected, (String[]) menu("textLines"));
		assertNotNull(((Object[]) menu("logoImages"))[1]);
		// The demo choice starts on demo 0.
		assertEquals(0, menu("selection"));
	}

	@Test
	public void c_leftAndRightSwitchBetweenTheTwoDemos() throws Exception {
		// With two demos, LEFT and RIGHT both wrap between 0 and 1.
		Suite.step(Suite.LEFT);
		assertEquals(1, menu("selection"));
		Suite.step(Suite.RIGHT);
		assertEquals(0, menu("selection"));
		Suite.step(Suite.RIGHT);
		assertEquals(1, menu("selection"));
	}

	@Test
	public void d_fireLaunchesTheChosenDemoWhichTakesTheDisplay() throws Exception {
		Suite.step(Suite.FIRE);
		Suite.waitFor("the puzzle game", () -> !(Suite.current() instanceof DemoMenu), 20000);
		// Selection 1 launches the puzzle game.
		assertTrue(Launcher.app instanceof game.Game);
		assertFalse(DemoMenu.running);
	}
}
