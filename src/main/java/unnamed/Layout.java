package unnamed;

/**
 * Shared layout measures.
 */
public final class Layout {
	/** Vertical inset of a MessageBox that is not compact */
	public static int margin = 10;

	private Layout() {
	}
}
