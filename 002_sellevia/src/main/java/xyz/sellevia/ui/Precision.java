package xyz.sellevia.ui;

/**
 * How sizes are shown while a view is resized. When coarse, the value rounded to the template unit
 * is shown; otherwise a stored value that gives the same pixels is shown as it is.
 */
final class Precision {

	private static boolean coarse = false;

	static boolean isCoarse() {
		return coarse;
	}

	private Precision() {
	}
}
