package unnamed;

/**
 * Top and bottom colours of the menu's background gradient, as R, G, B.
 */
public final class GradientPalette {

	static int[] startRgb = { 0, 32, 96 };
	/**
	 * Each channel here is at least its top value, so the gradient lightens downward.
	 */
	static int[] endRgb = { 0, 128, 224 };
}
