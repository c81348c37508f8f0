package game2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A full build (ms-demoMode 0) writes each answer and option to the store at once*/
public class FullBuildSaveTest {

	@Test
	public void answersAndOptionsAreWritten() throws Exception {
		GameCanvas c = Menus.launch("ms-demoMode", "0");
		Menus.toMainMenu();
		assertEquals(1, Menus.record()[3]);
		c.difficulty = 0;
		Menus.choose(2, 3);
		Menus.await(15);
		Menus.choose(15, 0);
		Menus.await(15);
		assertEquals(0, Menus.record()[1]);
	}
}
