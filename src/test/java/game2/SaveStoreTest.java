package game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Suite;

/** The store "CCR" is read at every start; the shipped demo build never writes it back*/
public class SaveStoreTest {

	@Test
	public void aSavedGameSkipsTheQuestionsAndStaysUnwritten() throws Exception {
		// The store is written before the demo is launched, so the game reads it at its start.
		Suite.start();
		// a store left by an earlier start: sound on, vibration off, Italian, level 1 done
		byte[] saved = new byte[220];
		saved[0] = 1;
		saved[3] = 3;
		saved[10] = 2;
		saved[11] = 1;
		RecordStore rs = RecordStore.openRecordStore("CCR", true);
		rs.addRecord(saved, 0, saved.length);
		rs.closeRecordStore();
		Suite.step(Suite.FIRE);
		Suite.step(Suite.FIRE);
		GameCanvas c = Drive.awaitCanvas();
		// Sized for screen states 0 to 33; a higher state would throw inside the wait.
		boolean[] seen = new boolean[34];
		Suite.waitFor("the title", () -> {
			seen[c.menuState] = true;
			return c.menuState == 12;
		}, 40000);
		// Neither the language question (3) nor the sound question (17) appears.
		assertFalse(seen[3] || seen[17]);
		assertEquals(3, GameCanvas.languageIndex);
		assertEquals(Drive.text("it.dat", 4), GameCanvas.strings[4]);
		assertEquals(1, c.soundMode);
		assertEquals(0, c.vibrationOn);
		assertEquals(2, c.saveData[10]);
		Drive.await(12);
		Suite.step(Suite.FIRE);
		Drive.await(2);
		// With no sound row, row 0 toggles vibration.
		c.soundSupport = 0;
		Drive.choose(2, 4);
		Drive.await(15);
		Drive.choose(15, 0);
		Drive.await(15);
		assertEquals(1, c.saveData[1]);
		// Vibration is on in memory, while the store still holds the bytes written above.
		assertArrayEquals(saved, Drive.record());
	}
}
