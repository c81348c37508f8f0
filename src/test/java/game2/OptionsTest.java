package game2;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Suite;

/** The options menu of the shipped demo build; each test starts and ends on the main menu*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {

	static GameCanvas c;

	@BeforeClass
	public static void toMainMenu() throws Exception {
		c = Drive.toMainMenu();
		// as the loading leaves it on a device without sound: no sound row, vibration comes first
		c.soundSupport = 0;
	}

	/**
	 * Opens the options (row 4 of the main menu) from the main menu and picks a row there.
	 */
	static void options(int row) throws InterruptedException {
		Drive.await(2);
		Drive.choose(2, 4);
		Drive.await(15);
		Drive.choose(15, row);
	}

	/**
	 * Leaves the options with the right soft key and waits for the main menu.
	 */
	static void back() throws InterruptedException {
		Drive.await(15);
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(2);
	}

	@Test
	public void a_vibrationTogglesAndIsKeptInTheSaveData() throws Exception {
		// Vibration is on after the first start; row 0 toggles it while the device has no sound.
		assertEquals(1, c.vibrationOn);
		options(0);
		// the ticker has served the vibration request
		assertEquals(0, c.vibratePulses);
		assertEquals(0, c.vibrationOn);
		assertEquals(0, c.saveData[1]);
		Suite.step(Suite.FIRE);
		assertEquals(1, c.vibrationOn);
		assertEquals(1, c.saveData[1]);
		back();
	}

	@Test
	public void b_languageMenuStartsOnTheCurrentLanguageAndLoadsTheChosenOne() throws Exception {
		options(1);
		Drive.await(3);
		assertEquals(0, c.choices[3]);
		// Row 3 gives language index 4; reopening the menu starts on row 3 again, and the soft key
		// leaves the language as it is.
		Drive.choose(3, 3);
		// back to the options, not to the first start's sound question
		Drive.await(15);
		assertEquals(4, GameCanvas.languageIndex);
		assertEquals(4, c.saveData[3]);
		assertEquals(Drive.text("de.dat", 4), GameCanvas.strings[4]);
		Drive.choose(15, 1);
		Drive.await(3);
		assertEquals(3, c.choices[3]);
		Suite.step(Suite.SOFT_RIGHT);
		Drive.await(15);
		assertEquals(4, GameCanvas.languageIndex);
		back();
	}

	@Test
	public void c_resetProgressOnlyAfterYes() throws Exception {
		// progress as a full game saves it: levels 1 and 2 open, a best score, the late-game flag
		c.saveData[11] = 2;
		c.saveData[12] = 1;
		c.saveData[31] = 0;
		c.saveData[5] = 1;
		// The question starts on row 1, and FIRE there keeps all progress; only UP then FIRE
		// resets it.
		options(2);
		Drive.await(21);
		assertEquals(1, c.choices[21]);
		Suite.step(Suite.FIRE);
		Drive.await(15);
		assertEquals(2, c.saveData[11]);
		assertEquals(1, c.saveData[5]);
		Drive.choose(15, 2);
		Drive.await(21);
		Suite.step(Suite.UP);
		Suite.step(Suite.FIRE);
		Drive.await(15);
		// After the reset, only level 1 is open, none is done, and byte 31 is back to its default
		// of 100.
		assertEquals(1, c.saveData[10]);
		assertEquals(0, c.saveData[11]);
		assertEquals(0, c.saveData[12]);
		assertEquals(0, c.saveData[5]);
		assertEquals(100, c.saveData[31]);
		back();
	}

	@Test
	public void d_soundModeTogglesWhenTheDeviceHasSound() throws Exception {
		// volume-only sound, as the loading leaves it when the device plays sound
		c.soundSupport = 2;
		assertEquals(0, c.soundMode);
		// With sound shown, row 0 is now sound, and it toggles between 0 and 2.
		options(0);
		Drive.await(15);
		assertEquals(2, c.soundMode);
		assertEquals(2, c.saveData[0]);
		Suite.step(Suite.FIRE);
		assertEquals(0, c.soundMode);
		assertEquals(0, c.saveData[0]);
		// vibration moves down one row
		Drive.choose(15, 1);
		assertEquals(0, c.vibrationOn);
		back();
	}
}
