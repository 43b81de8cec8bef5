/*
 * Abstract on-screen component whose key input dispatchKey routes to one handle method, by
 * matching the absolute key code against the codes stored in UiUtil; a handler returning true
 * makes the widget report to its owning BaseCanvas through onSelectionChanged. Subclasses supply
 * painting, height, focusability and the per-key handlers. Position comes from setOffset and feeds
 * computeScrollOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for widgets painted on a BaseCanvas. offsetX/offsetY hold the position set through
 * setOffset. width and flags are given to the constructor.
 */
public abstract class Widget {
	public BaseCanvas owner = null;
	public int flags;
	public int offsetX = 0;
	public int offsetY = 0;
	public int width = 0;
	public boolean enabled;
	public boolean selected = false;
	public boolean visible = true;
	public boolean focused = false;

	public Widget(BaseCanvas owner, int width, int flags) {
		this.owner = owner;
		this.width = width;
		this.flags = flags;
	}

	public abstract void paint(Graphics g);

	public abstract int getHeight();

	public abstract boolean isFocusable();

	public abstract boolean handleUp();

	public abstract boolean handleDown();

	public abstract boolean handleFire();

	public abstract boolean handleLeft();

	public abstract boolean handleRight();

	public abstract boolean handleSoftLeft();

	public abstract boolean handleSoftRight();

	public abstract boolean handleBack();

	public abstract boolean handleKey(int key);

	public abstract String toString();

	/**
	 * owner is used without a null check, so a widget built with a null owner throws here.
	 */
	public final void notifyOwner() {
		this.owner.onSelectionChanged(this);
	}

	public final void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	/**
	 * A positive result, screenHeight minus offsetY, comes back when offsetY is below
	 * screenHeight; otherwise a negative shift comes back only when the widget's bottom passes
	 * scope, e.g. scope 300, offsetY 280, height 40 gives -20.
	 */
	public int computeScrollOffset(int scope, int screenHeight) {
		int newOffset = 0;
		if (this.offsetY < screenHeight) {
			newOffset = screenHeight - this.offsetY;
		} else {
			int bottomDelta = scope - (this.offsetY + getHeight());
			if (bottomDelta < 0) {
				newOffset = bottomDelta;
			}
		}
		return newOffset;
	}

	/**
	 * Branch order settles clashes: if two UiUtil codes are equal, such as both left at 0, the
	 * earlier test wins.
	 */
	public final boolean dispatchKey(int keyCode) {
		boolean changed = false;
		int code = Math.abs(keyCode);
		if (code == UiUtil.keyUp) {
			changed = handleUp();
		} else if (code == UiUtil.keyDown) {
			changed = handleDown();
		} else if (code == UiUtil.keyRight) {
			changed = handleRight();
		} else if (code == UiUtil.keyLeft) {
			changed = handleLeft();
		} else if (code == UiUtil.keyFire) {
			changed = handleFire();
		} else if (code == UiUtil.softRightKeyCode) {
			changed = handleSoftRight();
		} else if (code == UiUtil.softLeftKeyCode) {
			changed = handleSoftLeft();
		} else if (code == UiUtil.backKeyCode) {
			changed = handleBack();
		} else {
			// Unmatched keys reach handleKey with their original signed code, not the absolute
			// value.
			changed = handleKey(keyCode);
		}

		if (true == changed) {
			notifyOwner();
		}
		return changed;
	}
}
