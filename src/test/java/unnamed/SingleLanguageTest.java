/*
 * With Glu-Locale set to the single de.dat, one FIRE at the start menu launches game2's platform
 * game.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SingleLanguageTest {

	@Test
	public void aLocaleNamingOneTextFileStartsOnTheDemoChoice() throws Exception {
		Suite.start("Glu-Locale", "de.dat");
		Suite.step(Suite.FIRE);
		Suite.waitFor("the platform game", () -> !(Suite.current() instanceof DemoMenu), 20000);
		assertTrue(Launcher.app instanceof game2.GameMidlet);
	}
}
