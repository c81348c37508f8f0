package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite in MicroEmulator's headless host inside the test's JVM, so the test shares the
 * suite's classes and statics, and presses keys through the emulator's event path.
 */
public final class Suite {

	// Key codes of MicroEmulator's devices:
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * Starts unnamed.Main with the shipped descriptor, whose properties the key/value pairs
	 * given replace or extend, and waits for the start menu.
	 */
	public static void start(String... overrides) throws Exception {
		File jad = new File("Program.jad");
		if (overrides.length > 0) {
			String text = new String(Files.readAllBytes(jad.toPath()), "UTF-8");
			for (int i = 0; i < overrides.length; i += 2) {
				// Arguments come as key and value pairs; an odd count throws here. The key is used
				// as a regular expression, and any old line for it goes before the new one is
				// added.
				text = text.replaceAll("(?m)^" + overrides[i] + ":.*\n", "") + overrides[i] + ": " + overrides[i + 1] + "\n";
			}
			// The temporary descriptor is deleted when the test JVM exits.
			jad = File.createTempFile("suite", ".jad");
			jad.deleteOnExit();
			FileWriter w = new FileWriter(jad);
			w.write(text);
			w.close();
		}
		final String[] args = { "--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "--device", "device/program.xml", "--propertiesjad", jad.getPath(), "unnamed.Main" };
		Thread host = new Thread(() -> Headless.main(args));
		// Daemon, so the emulator's thread does not keep the JVM alive after the tests.
		host.setDaemon(true);
		host.start();
		waitFor("the start menu", () -> current() instanceof DemoMenu, 20000);
	}

	/**
	 * Starts the suite, takes the first language and launches the given demo; waits until the
	 * demo's own screen is current.
	 */
	public static void launch(int demo, String... overrides) throws Exception {
		start(overrides);
		// keys that come within one of the menu's frames merge into the last, so each waits for
		// the menu to take the one before
		step(FIRE);
		// The images appear only on the demo choice, the screen after the languages.
		waitFor("the demo choice", () -> menu("logoImages") != null, 20000);
		if (demo == 1) {
			step(RIGHT);
			waitFor("demo 1 chosen", () -> menu("selection").equals(1), 20000);
		}
		step(FIRE);
		waitFor("demo " + demo, () -> current() != null && !(current() instanceof DemoMenu), 20000);
	}

	/** A field of the start menu*/
	static Object menu(String name) {
		try {
			Field f = DemoMenu.class.getDeclaredField(name);
			f.setAccessible(true);
			// Throws as an AssertionError when the current screen is not the start menu.
			return f.get(current());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The current screen, asked of the display the suite has: Display.getDisplay from here could
	 * make a second one while the suite starts.
	 */
	public static Displayable current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// Null until the suite has a MIDlet and a display.
		MIDletAccess access = midlet == null ? null : MIDletBridge.getMIDletAccess(midlet);
		return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
	}

	/**
	 * Holds the key down for the given time; the games read held keys once a frame.
	 */
	public static void hold(int keyCode, long millis) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(millis);
		display.keyReleased(keyCode);
	}

	/**
	 * A press held over a frame, then time enough for a menu that takes one key a frame to take it.
	 */
	public static void step(int keyCode) throws InterruptedException {
		// One step takes about 200 ms in all.
		hold(keyCode, 100);
		Thread.sleep(100);
	}

	public static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The deadline is checked only after a failed check, so a condition that is true at
			// the deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}
}
