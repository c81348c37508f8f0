package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas the start menu draws on, with its font and the key masks it switches on.
 */
public abstract class MenuBase extends Canvas {

	protected Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	protected MenuBase(MIDlet midlet) {
		setFullScreenMode(true);
	}

	/**
	 * One bit per key: up = 1, down = 2, left = 4, right = 8, fire = 64, and 0 for any other key.
	 * The number keys 2, 8, 4, 6 and 5 count as the matching direction or fire.
	 */
	protected int keyMask(int keyCode) {
		// Number keys are checked first, so they keep their meaning even where the device maps
		// them to another game action.
		switch (keyCode) {
		case KEY_NUM2: return 1;
		case KEY_NUM8: return 2;
		case KEY_NUM4: return 4;
		case KEY_NUM6: return 8;
		case KEY_NUM5: return 64;
		}
		
		int action = 0;
		// getGameAction throws on codes the device does not know.
		try { action = getGameAction(keyCode); } catch (Exception e) { }
		
		// A code getGameAction refused leaves action 0, which matches none of these and gives 0.
		switch (action) {
		case UP: return 1;
		case DOWN: return 2;
		case LEFT: return 4;
		case RIGHT: return 8;
		case FIRE: return 64;
		}
		return 0;
	}
}
