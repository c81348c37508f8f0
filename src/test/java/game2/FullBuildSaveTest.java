package game2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A full build (ms-demoMode 0) writes each answer and option to the store at once*/
public class FullBuildSaveTest {

	@Test
	public void answersAndOptionsAreWritten() throws Exception {
		GameCanvas c = Drive.toMainMenu("ms-demoMode", "0");
		assertEquals(1, Drive.record()[3]);
		c.difficulty = 0;
		Drive.choose(2, 3);
		Drive.await(15);
		Drive.choose(15, 0);
		Drive.await(15);
		assertEquals(0, Drive.record()[1]);
	}
}
