package game2;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import unnamed.Suite;

/** Drives the platform game's menus through the suite's real launch path*/
final class Menus {

	static GameCanvas canvas;

	/** Launches demo 0 and waits for its canvas*/
	static GameCanvas launch(String... overrides) throws Exception {
		Suite.launch(0, overrides);
		return awaitCanvas();
	}

	static GameCanvas awaitCanvas() throws InterruptedException {
		Suite.waitFor("the game's canvas", () -> GameCanvas.instance != null, 20000);
		return canvas = GameCanvas.instance;
	}

	/** Waits until the state is set up and its input delay has run out, so it takes the next key*/
	static void await(int state) throws InterruptedException {
		Suite.waitFor("state " + state, () -> canvas.menuState == state && canvas.phase == 0 && canvas.inputDelay == 0, 30000);
	}

	/** Moves the cursor of the menu in the given slot down onto the row and fires*/
	static void choose(int slot, int row) throws InterruptedException {
		for (int i = 0; i < 10 && canvas.choices[slot] != row; i++) {
			Suite.step(Suite.DOWN);
		}
		Suite.step(Suite.FIRE);
	}

	/** From the first start's questions (first language, sound off) through loading to the main menu*/
	static void toMainMenu() throws InterruptedException {
		await(3);
		Suite.step(Suite.FIRE);
		await(17);
		Suite.step(Suite.FIRE);
		await(12);
		Suite.step(Suite.FIRE);
		await(2);
	}

	/** Record 1 of the store "CCR"*/
	static byte[] record() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("CCR", false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return data;
	}

	/** Entry i of a language file*/
	static String text(String file, int i) throws Exception {
		DataInputStream in = new DataInputStream(Menus.class.getResourceAsStream("/" + file));
		in.readInt();
		for (int j = 0; j < i; j++) {
			in.readUTF();
		}
		return in.readUTF();
	}
}
