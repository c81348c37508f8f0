package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The suite's only MIDlet. It shows the start menu and, once a demo is launched, hands pause,
 * resume and destroy on to that demo.
 */
public class Main extends MIDlet {

	private DemoMenu menu;

	public void startApp() {
		// Only the first start builds the menu; later starts resume the demo if one was launched,
		// else the menu.
		if (menu == null) {
			menu = new DemoMenu(this);
		}
		else if (Launcher.app != null) {
			Launcher.app.startApp();
		}
		else {
			DemoMenu.paused = false;
			DemoMenu.suspended = false;
		}
	}

	public void pauseApp() {
		if (Launcher.app != null) {
			Launcher.app.pauseApp();
		}
		else if (DemoMenu.running) {
			DemoMenu.paused = true;
			DemoMenu.suspended = true;
		}
	}

	public void destroyApp(boolean unconditional) {
		// Cleared whether or not a demo was launched.
		DemoMenu.running = false;
		if (Launcher.app != null) {
			Launcher.app.destroyApp(unconditional);
		}
	}
}
