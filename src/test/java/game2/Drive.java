package game2;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import unnamed.Suite;

/** Drives the platform game's demo from the suite's start, as a player would*/
final class Drive {

	/**
	 * Set by awaitCanvas; every other method reads it.
	 */
	static GameCanvas c;

	/** The urls the suite asked the host to open*/
	static final List<String> urls = new Vector<String>();

	/** Launches demo 0 and waits for its canvas*/
	static GameCanvas launch(String... overrides) throws Exception {
		Suite.launch(0, overrides);
		return awaitCanvas();
	}

	static GameCanvas awaitCanvas() throws InterruptedException {
		Suite.waitFor("the game's canvas", () -> GameCanvas.instance != null, 20000);
		return c = GameCanvas.instance;
	}

	/** Launches demo 0, answers the first start's questions and waits for the main menu*/
	static GameCanvas toMainMenu(String... overrides) throws Exception {
		launch(overrides);
		long end = System.currentTimeMillis() + 40000;
		// Answers the first-start screens 3, 17 and 12 with fire until the main menu is ready, for
		// up to 40 s.
		while (!ready(2) && System.currentTimeMillis() < end) {
			if (ready(3) || ready(17) || ready(12)) {
				Suite.step(Suite.FIRE);
			}
			Thread.sleep(50);
		}
		// Fails here if the 40 s ran out.
		await(2);
		MicroEmulator host = MIDletBridge.getMicroEmulator();
		// Wrapped once the menu is up: platformRequest records the url and reports false without
		// opening anything, and every other call goes to the real host.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, m, args) -> {
					if (m.getName().equals("platformRequest")) {
						urls.add((String) args[0]);
						return false;
					}
					return m.invoke(host, args);
				}));
		return c;
	}

	/** In the state, set up, and taking keys: the demo start screen never counts its input delay down*/
	static boolean ready(int state) {
		// menuState and nextScreen must both match, so a screen still switching does not count.
		return c.menuState == state && c.nextScreen == state && c.phase == 0 && (c.inputDelay == 0 || state == 31);
	}

	/** Waits until the state is set up and takes keys*/
	static void await(int state) throws InterruptedException {
		Suite.waitFor("state " + state, () -> ready(state), 30000);
	}

	/** Moves the cursor of the menu in the given slot onto the row and fires*/
	static void choose(int slot, int row) throws InterruptedException {
		// After ten downs it fires anyway, even if the row was never reached.
		for (int i = 0; i < 10 && c.choices[slot] != row; i++) {
			Suite.step(Suite.DOWN);
		}
		Suite.step(Suite.FIRE);
	}

	/** From the level intro into play*/
	static void play() throws InterruptedException {
		await(9);
		Suite.step(Suite.FIRE);
		Suite.waitFor("play", () -> c.menuState == 1, 5000);
	}

	/** From the main menu's demo row through the demo start screen into play*/
	static void startDemo() throws InterruptedException {
		// ms-demoMode 2 puts its link row above the demo row
		choose(2, c.demoFlag - 1);
		await(31);
		Suite.step(Suite.FIRE);
		play();
	}

	/** Plays on with no keys but fire for the hints, until done*/
	static void playUntil(String what, BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Only a showing hint gets fire; no other key is pressed.
			if (c.menuState == 1 && c.hintShowing != 0) {
				Suite.step(Suite.FIRE);
			}
			Thread.sleep(20);
		}
	}

	/** Walks off the platforms to the left and waits for the screen that follows the fall*/
	static void fall() throws InterruptedException {
		playUntil("play", () -> c.hintShowing == 0, 5000);
		Suite.hold(Suite.LEFT, 1000);
		await(6);
	}

	/**
	 * Presses the key and keeps it down until the condition holds: play takes up again at the
	 * release of a key, so what a key led to is seen here before any frame of play has run.
	 */
	static void pressUntil(int key, String what, BooleanSupplier condition) throws InterruptedException {
		// Sent straight to the display, not through Suite.step, so the release can wait for the
		// condition.
		DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
		display.keyPressed(key);
		try {
			Suite.waitFor(what, condition, 2000);
		} finally {
			display.keyReleased(key);
		}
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
		DataInputStream in = new DataInputStream(Drive.class.getResourceAsStream("/" + file));
		// Skips the leading int; entries before i are read in full, since each string carries its
		// own length.
		in.readInt();
		for (int j = 0; j < i; j++) {
			in.readUTF();
		}
		return in.readUTF();
	}

	/** Leaves and reenters the suite as the host does when the user switches away*/
	static void hostPause(boolean pause) {
		if (pause) {
			MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
		} else {
			try {
				MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}
}
