package unnamed;

/**
 * What a demo offers the launcher in place of a MIDlet of its own. oldInit stands in for the
 * constructor and runs once, before the first startApp.
 */
public interface MIDletInterface {

	public void oldInit();

	public void startApp();

	public void pauseApp();

	/**
	 * Reached through Main.destroyApp, also when the demo ends itself through
	 * Launcher.notifyDestroyed.
	 */
	public void destroyApp(boolean unconditional);
}
