/*
 * Launching demo 0 starts a game2.GameMidlet, and its own canvas then becomes the current screen.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest {

	@Test
	public void demoZeroIsThePlatformGameOnItsOwnCanvas() throws Exception {
		Suite.launch(0);
		assertTrue(Launcher.app instanceof game2.GameMidlet);
		assertSame(((game2.GameMidlet) Launcher.app).canvas, Suite.current());
	}
}
