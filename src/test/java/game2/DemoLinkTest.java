/*
 * Runs the shipped descriptor, where the link rows are live, and records each url that the host is
 * asked to open through Drive's proxy. The tests run in name order on one shared canvas, and each
 * one returns to the main menu, state 2, for the next.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Suite;

/** The shipped demo build, with links (ms-demoMode 2, ms-upSell 2): the buy row, the upsell link and the demo end's link*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoLinkTest {

	static GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Drive.toMainMenu();
	}

	@Test
	public void a_theFirstRowOpensTheDemoUrl() throws Exception {
		Drive.choose(2, 0);
		// The row opens the url without leaving the menu, so there is no state to wait on; the
		// pause gives the request time to arrive.
		Thread.sleep(300);
		assertEquals(Arrays.asList("http://localhost/demo"), Drive.urls);
		assertEquals(2, c.menuState);
		Drive.urls.clear();
	}

	@Test
	public void b_theUpsellTextLeadsToAQuestionWhoseYesOpensTheUpsellUrl() throws Exception {
		Drive.choose(2, 2);
		Drive.await(27);
		assertEquals(1, c.leftSoftKey);
		Suite.step(Suite.FIRE);
		Drive.await(28);
		assertEquals(0, c.choices[28]);
		Suite.step(Suite.FIRE);
		assertEquals(Arrays.asList("http://localhost/upsell"), Drive.urls);
		Drive.urls.clear();
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(2);
	}

	@Test
	public void c_theDemoEndScreensLinkOpensTheDemoUrl() throws Exception {
		Drive.startDemo();
		// Setting the last input a minute back makes the demo time out at once onto its end
		// screen.
		GameMidlet.setLastInputTime(GameMidlet.instance, System.currentTimeMillis() - 60000);
		Drive.await(32);
		assertEquals(9, c.leftSoftKey);
		assertTrue(Drive.urls.isEmpty());
		Suite.step(Suite.FIRE);
		assertEquals(Arrays.asList("http://localhost/demo"), Drive.urls);
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(2);
	}
}
