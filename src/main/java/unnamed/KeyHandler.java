package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Gets the keys of a MenuForm before its items do, and is painted over it.
 */
public interface KeyHandler {
	boolean handleKey(int keyCode);

	void paint(Graphics g);
}
