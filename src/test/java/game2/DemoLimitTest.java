package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Suite;

/** The demo build without links (ms-demoMode 1, ms-upSell 1): its minute of play, its end screen and its upsell screen*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoLimitTest {

	static GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Drive.toMainMenu("ms-demoMode", "1", "ms-upSell", "1");
	}

	@Test
	public void a_aMinuteOfPlayEndsTheDemoOnItsEndScreen() throws Exception {
		Drive.startDemo();
		// Input 58 s ago leaves about two seconds of the minute, so after the 1 s sleep play is
		// still on.
		GameMidlet.setLastInputTime(GameMidlet.instance, System.currentTimeMillis() - 58000);
		Thread.sleep(1000);
		assertEquals(1, c.menuState);
		Drive.playUntil("the demo's end", () -> c.menuState == 32, 3000);
		// No key is carried over into the end screen.
		assertFalse(c.inputPending);
		Drive.await(32);
		// the text names the demo url; in this build fire opens nothing and the right soft key goes back
		assertTrue(String.join(" ", c.wrappedLines).contains("LOCALHOST/DEMO"));
		assertEquals(0, c.leftSoftKey);
		assertEquals(10, c.rightSoftKey);
		Suite.step(Suite.FIRE);
		assertEquals(32, c.menuState);
		assertTrue(Drive.urls.isEmpty());
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(2);
	}

	@Test
	public void b_theUpsellRowShowsTheUpsellTextWithOnlyAWayBack() throws Exception {
		// Row 1 of the main menu holds the upsell in this build.
		Drive.choose(2, 1);
		Drive.await(27);
		assertTrue(c.wrappedLines[0].contains("LOCALHOST/UPSELL"));
		assertEquals(0, c.leftSoftKey);
		// The right soft key goes back to the main menu, state 2.
		assertEquals(2, c.rightSoftKey);
		Suite.step(Suite.FIRE);
		assertEquals(27, c.menuState);
		assertTrue(Drive.urls.isEmpty());
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(2);
	}
}
