package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Starts the chosen demo inside the suite's MIDlet: demo 0 is the platform game, demo 1 the
 * puzzle game. The statics serve the demos what they would otherwise ask of their own MIDlet.
 */
public final class Launcher {

	/**
	 * Set by every constructor, so the statics use the last Main given; before any Launcher exists
	 * they throw NullPointerException.
	 */
	private static Main midlet;
	
	// The launched demo, for Main to hand pause, resume and destroy on:
	static MIDletInterface app;
	
	private final int demoNumber;

	public Launcher(Main midlet, int demoNumber) {
		Launcher.midlet = midlet;
		this.demoNumber = demoNumber;
	}

	public void startApp() {
		// Built, and oldInit run, only on the first start; later starts resume the same demo, even
		// from a Launcher with another demoNumber.
		if (app == null) {
			app = demoNumber == 0 ? new game2.GameMidlet() : new game.Game();
			app.oldInit();
		}
		app.startApp();
	}

	/**
	 * m is not read: every demo gets the suite's own properties and display.
	 */
	public static String getAppProperty(MIDletInterface m, String key) {
		return midlet.getAppProperty(key);
	}

	public static Display getDisplay(MIDletInterface m) {
		return Display.getDisplay(midlet);
	}

	public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		return RecordStore.openRecordStore(name, create);
	}

	/**
	 * Names without a leading "/" are taken from the jar root too, not from the caller's package.
	 */
	public static InputStream getResourceAsStream(Class c, String path) {
		return c.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
	}

	public static boolean platformRequest(String url) {
		// Any exception from the host reads as false, so a demo never sees it.
		try {
			return midlet.platformRequest(url);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Ends the demo and the suite with it.
	 */
	public static void notifyDestroyed() {
		// destroyApp first, so the demo gets its destroy through Main before the suite is reported
		// ended.
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
