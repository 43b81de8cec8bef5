package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All state here is static and shared by every caller: the font, the key codes and the arrow
 * images.
 */
public final class UiUtil {
	private static Font font = null;

	// highlight color: red
	private static int highlightColor = 0xFF0000;

	private static String imageBasePath = "";
	/**
	 * Key codes are stored as absolute values and stay 0 until set, so Widget.dispatchKey can
	 * compare them with Math.abs of the incoming code.
	 */
	public static int softLeftKeyCode = 0;
	public static int softRightKeyCode = 0;
	public static int backKeyCode = 0;
	public static int keyDown = 0;
	public static int keyRight = 0;
	public static int keyLeft = 0;
	public static int keyUp = 0;
	public static int keyFire = 0;
	private static Vector arrowImages = new Vector();

	private UiUtil() {
	}

	public static void setSoftKeyCodes(int _softRightKeyCode,
			int _softLeftKeyCode, int softUpKeyCode, int _downKeyCode,
			int _backKeyCode) {
		softLeftKeyCode = Math.abs(_softLeftKeyCode);
		softRightKeyCode = Math.abs(_softRightKeyCode);
		// the third and fourth codes are not stored
		backKeyCode = Math.abs(_backKeyCode);
	}

	public static void setDirectionKeyCodes(int _upKeyCode, int _downKeyCode,
			int _leftKeyCode, int _rightKeyCode, int _fireKeyCode) {
		keyDown = Math.abs(_downKeyCode);
		keyRight = Math.abs(_rightKeyCode);
		keyLeft = Math.abs(_leftKeyCode);
		keyUp = Math.abs(_upKeyCode);
		keyFire = Math.abs(_fireKeyCode);
	}

	/**
	 * The images load only once. This returns true only on the call that filled the list. The
	 * insertion order fixes the indices 0, 1 and 2 that the getters below read. loadSdkImage
	 * returns null instead of throwing, so elements may be null.
	 */
	public static boolean loadArrowImages() {
		boolean result = false;

		try {
			if (arrowImages.isEmpty()) {

				arrowImages.addElement(loadSdkImage("imgUpArrow.png"));
				arrowImages.addElement(loadSdkImage("imgDownArrow.png"));
				arrowImages.addElement(loadSdkImage("ArrowBarGrey.png"));
				result = true;
			}
		} catch (Exception e) {
			System.out.println("Failed to load arrows: " + e.toString());
		}
		return result;
	}

	public static Image getArrowUpImage() {
		Image image = null;
		if (!arrowImages.isEmpty()) {
			image = (Image) arrowImages.elementAt(0);
		}
		return image;
	}

	public static Image getArrowDownImage() {
		Image image = null;
		if (!arrowImages.isEmpty()) {
			image = (Image) arrowImages.elementAt(1);
		}
		return image;
	}

	public static Image getArrowBarImage() {
		Image image = null;
		if (!arrowImages.isEmpty()) {
			image = (Image) arrowImages.elementAt(2);
		}
		return image;
	}

	/**
	 * Returns the index of the space that ends the line, or -1 when the rest of the text fits. For
	 * "ab cd", if "ab " fits but "cd" does not, it returns 2. Middle words must fit strictly (<),
	 * while the last word is rejected only when it exceeds the width (>).
	 */
	private static int findLineBreak(String line, int lineBeginPos, int width,
			Font font) {
		int lineBreakPos = 0;
		String word = null;
		boolean weAreNotFinishedYet = true;
		String currentLine = "";
		int currentPos = lineBeginPos;

		while (true == weAreNotFinishedYet) {
			lineBreakPos = line.indexOf(" ", currentPos);

			if (lineBreakPos < 0) {
				weAreNotFinishedYet = false;
				word = line.substring(currentPos, line.length());

				if (currentLine.length() > 0 && font.stringWidth(currentLine) + font.stringWidth(word) > width) {
					lineBreakPos = currentPos - 1;
				}
				continue;
			}

			word = line.substring(currentPos, lineBreakPos);

			// A word wider than the line stands alone on its line.
			if (currentLine.length() == 0 || font.stringWidth(currentLine) + font.stringWidth(word) < width) {
				currentLine += word + " ";
				currentPos = lineBreakPos + 1;
			} else {
				lineBreakPos = currentPos - 1;
				weAreNotFinishedYet = false;
			}
		}

		return lineBreakPos;
	}

	/**
	 * Find position to truncate given text line for display on given Graphics
	 * pen. The truncation index is found by removing chars from the end of the
	 * line until it, together with an ellipsis, fits within the max width.
	 * 
	 * @param g
	 * @param refWidth
	 * @param text
	 * @return number of chars of the given text to keep so that it fits within
	 *         the max width. If the text already fits, return -1.
	 */
	public static int findTruncationIndex(Graphics g, int refWidth, String text) {
		Font font = g.getFont();
		int fontWidth = font.stringWidth(text);
		if (fontWidth < refWidth) { // nothing to truncate...
			return -1;
		}

		String preview = text + "..";
		int numChars = preview.length();
		int width = font.stringWidth(preview);
		// delta is the extra width the ".." suffix adds, used as the ellipsis width while the
		// prefix shrinks.
		int delta = width - fontWidth;
		int refLength = numChars - 2;
		while (refLength > 0 && fontWidth + delta > refWidth) {
			String str = preview.substring(0, refLength);
			fontWidth = font.stringWidth(str);
			--refLength;
		}
		return refLength + 1;
	}

    /**
     * Each field gets a leading zero only when below 10. Hours over 99 therefore print with three
     * or more digits.
     */
    private static String formatTime(long hours, long minutes, long seconds) {
        String timer = "";
        if(hours < 10)
            timer += "0";
        timer += String.valueOf(hours);
        timer += ":";
        if(minutes < 10)
        	timer += "0";
        timer += String.valueOf(minutes);
        timer += ":";
        if(seconds < 10)
        	timer += "0";
        timer += String.valueOf(seconds);
        return timer;        
    }

	/**
	 * Format duration in milliseconds to 00:00:00 (hours:min:secs)
	 * 
	 * @param duration
	 */
	public static String formatDuration(long duration) {

		// For 3,725,000 ms: 3725 s gives seconds 5, minutes 62 % 60 = 2 and hours 1, so
		// "01:02:05". Hours are never wrapped at 24.
		long seconds = duration / 1000;
		seconds = seconds % 60;
		long minutes = duration / 1000;
		minutes /= 60;
		minutes = minutes % 60;
		long hours = duration / 1000;
		hours /= 3600;
		return formatTime(hours, minutes, seconds);
	}

	public static int drawWrappedText(String text, Graphics g, int x, int y,
			int width, int textAlignment) {
		boolean weAreNotFinishedYet = true;

		int beginPos = 0;
		int currentY = y;
		int endPos = 0;
		String currentLine = null;
		// This leaves 2 px on each side. Left-aligned lines start at x + 2.
		int workingWidth = width - 4;

		while (true == weAreNotFinishedYet) {
			endPos = findLineBreak(text, beginPos, workingWidth, g.getFont());

			if (endPos < 0) {
				endPos = text.length();
				weAreNotFinishedYet = false;
			}

			currentLine = text.substring(beginPos, endPos);

			// Only Graphics.LEFT, 2 and 64 draw anything. Any other value still advances y for
			// each line. Centered lines use half the clip width, not x or width.
			switch (textAlignment) {
			case Graphics.LEFT:
				g.drawString(currentLine, x + 2, currentY, Graphics.TOP
						| Graphics.LEFT);
				break;

			case 2: // right-aligned
				g.drawString(currentLine, x + workingWidth, currentY,
						Graphics.TOP | Graphics.RIGHT);
				break;

			case 64: // centered
				g.drawString(currentLine, g.getClipWidth() / 2, currentY,
						Graphics.TOP | Graphics.HCENTER);
				break;

			default:
				break;
			}

			// endPos is the breaking space, so the next line starts after it and the space is
			// never drawn.
			beginPos = endPos + 1;
			currentY += g.getFont().getHeight();
		}

		// Returns the y just below the last line, one font height per line.
		return currentY;
	}
	
	/**
	 * Draws a string onto a graphics wrapped to fit a given width
	 * @param text The string to draw
	 * @param g Graphics to draw on
	 * @param x x-position of string
	 * @param y y-position of string
	 * @param width width to wrap string
	 * @param textAlignment alignment of string
	 * @param drawCursor draw text cursor
	 * @return y position after text is drawn
	 */
	public static int drawWrappedTextWithCursor(String text, Graphics g, int x, int y,
			int width, int textAlignment, boolean drawCursor) {
		boolean weAreNotFinishedYet = true;

		int beginPos = 0;
		int currentY = y;
		int endPos = 0;
		String currentLine = null;
		int workingWidth = width - 4;

		while (true == weAreNotFinishedYet) {
			endPos = findLineBreak(text, beginPos, workingWidth, g.getFont());

			if (endPos < 0) {
				endPos = text.length();
				weAreNotFinishedYet = false;
			}

			currentLine = text.substring(beginPos, endPos);

			switch (textAlignment) {
			case Graphics.LEFT:
				
				g.drawString(currentLine, x + 2, currentY-1, Graphics.TOP
						| Graphics.LEFT);
				// The cursor goes only on the final line, the one that reaches the end of the
				// text.
				if(drawCursor && endPos == text.length()) {
					g.drawString("|", x + g.getFont().stringWidth(currentLine) - 1, currentY-1, Graphics.TOP
							| Graphics.LEFT);	
				}
				break;

			case 2: // right-aligned
				g.drawString(currentLine, x + workingWidth, currentY,
						Graphics.TOP | Graphics.RIGHT);
				if(drawCursor && endPos == text.length() ) {
					g.drawString("|", x + workingWidth + 6, currentY-1,
							Graphics.TOP | Graphics.RIGHT);
				}
				break;

			case 64: // centered
				g.drawString(currentLine, g.getClipWidth() / 2, currentY,
						Graphics.TOP | Graphics.HCENTER);
				if(drawCursor && endPos == text.length() ) {
					g.drawString("|", ((g.getClipWidth() / 2) + g.getFont().stringWidth(currentLine)/2) + 6, currentY-1, Graphics.TOP | Graphics.HCENTER);
				}
				break;

			default:
				break;
			}

			beginPos = endPos + 1;
			currentY += g.getFont().getHeight();
		}

		return currentY;
	}

	/**
	 * Fetch the line height for the current font
	 * 
	 * @return height
	 */
	public static int getLineHeight() {
		// Adds 2 px spacing to the font height. setFontFromGraphics returns the same value for its
		// font.
		int lineHeight = getFont().getHeight() + 2;
		return lineHeight;
	}

	/**
	 * Set the current text font based on given graphics pen
	 */
	public static int setFontFromGraphics(Graphics g) {
		int lineHeight = g.getFont().getHeight() + 2;
		font = g.getFont();
		return lineHeight;
	}

	/**
	 * Return the current text font being used or default font if none set
	 * 
	 * @return font
	 */
	public static Font getFont() {
		// Until a font is set, or after setFont(null), the default font is used.
		if (null == font) {
			return Font.getDefaultFont();
		}
		return font;
	}

	/**
	 * Set the font to be used for text
	 * 
	 * @param font
	 */
	public static void setFont(Font font) {
		UiUtil.font = font;
	}

	public static void setImageBasePath(String basePath) {
		imageBasePath = basePath;
	}

	private static int getHighlightColor() {
		return highlightColor;
	}

	public static Image loadImage(String filename) {
		Image image = null;
		// On failure the error is logged and null is returned, so callers must handle a null
		// image.
		String imagePath = imageBasePath + "/" + filename;

		try {
			image = Image.createImage(imagePath);
		} catch (Exception e) {
			System.out.println("Image load error : Image path : " + imagePath
					+ e.toString());
		}
		return image;
	}

	public static Image loadSdkImage(String filename) {
		Image image = null;
		// SDK images come from a fixed resource folder and ignore imageBasePath.
		String imagePath = "/KCsdk/Images/" + filename;

		try {
			image = Image.createImage(imagePath);
		} catch (Exception e) {
			System.out
					.println("Error Loading Image - Image Path: " + imagePath);
		}
		return image;
	}

	/**
	 * Draw a button on the given graphics pen
	 * 
	 * @param g
	 *            graphics pen
	 * @param x
	 *            x-position of button
	 * @param y
	 *            y-position of button
	 * @param width
	 *            width of button
	 * @param height
	 *            height of button
	 * @param isButtonFocused
	 *            true if button is focused
	 * @param isButtonEnabled
	 *            true if button is enabled
	 */
	public static void drawButton(Graphics g, int x, int y, int width,
			int height, boolean isButtonFocused, boolean isButtonEnabled) {

		int buttonColor = 0x999999; // gray light 153
		int colorFill = 0x555555; // gray dark 85

		// Enabled buttons are white whether or not they are focused. Only disabled buttons keep
		// the gray fill. Focus shows as the highlight rectangle inset by 1 px.
		if (true == isButtonEnabled) {
			int white = 0xFFFFFF;
			buttonColor = white;
			if (isButtonFocused) { // selected button
				buttonColor = white;
			}
		}

		// fill button background
		g.setColor(buttonColor);
		g.fillRect(x, y, width, height);

		// if focused, then draw the focused rectangle
		if (true == isButtonFocused) {
			g.setColor(getHighlightColor());
			g.drawRect(x + 1, y + 1, width - 2, height - 2);
		}

		// dark gray: top and left border
		// draw line top
		g.setColor(colorFill);
		// Dark lines on the top and left and light lines on the bottom and right give a beveled
		// edge. They are drawn after the fill and focus rectangle so they stay on top.
		g.drawLine(x, y, x + width, y);
		// draw line left
		g.drawLine(x, y + height, x, y);

		// light gray: bottom and right border
		int colorBorder = 0xCCCCCC;

		g.setColor(colorBorder);
		// draw line bottom
		g.drawLine(x, y + height, x + width, y + height);
		// draw line right
		g.drawLine(x + width, y + height, x + width, y);

	}

	/**
	 * Try to fit text for display. If the text is to wide based on the given
	 * amount of space, it will try to fit the text by cutting characters off
	 * the left or the right side.
	 * 
	 * @param g
	 *            graphics pen to paint on
	 * @param text
	 *            text to paint
	 * @param maxWidth
	 *            max width of space to paint on
	 * @param direction
	 *            left or right
	 * @return text that was fit for the given max width
	 */
	public static String fitText(Graphics g, String text, int maxWidth,
			int direction) {
		int width = g.getFont().stringWidth(text);

		if (width <= maxWidth) {
			return text;
		}

		Font font = g.getFont();
		// RIGHT keeps the tail: leading characters are dropped until the width is strictly under
		// maxWidth. LEFT keeps the longest head whose width does not exceed maxWidth.
		if (direction == Graphics.RIGHT) {
			for (int i = 0; i < text.length(); ++i) {
				width = font.substringWidth(text, i, text.length() - i);
				if (width < maxWidth) {
					return text.substring(i);
				}
			}
		} else if (direction == Graphics.LEFT) {
			for (int i = 1; i < text.length() + 1; ++i) {
				width = font.substringWidth(text, 0, i);
				if (width > maxWidth) {
					return text.substring(0, i - 1);
				}
			}
		}

		// Reached for any other direction, or when no tail fits under maxWidth.
		return null;
	}

	/**
	 * Draw an outlined string at position.
	 * 
	 * @param g
	 *            graphics pen to paint on
	 * @param text
	 *            string to paint
	 * @param x
	 *            x-position to paint
	 * @param y
	 *            y-position to paint
	 * @param outlineColor
	 *            outline color of text
	 * @param stringColor
	 *            fill color of string paint
	 * @param anchor
	 *            anchor (position) of the string
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y,
			int outlineColor, int stringColor, int anchor) {
		// The caller's color is saved and restored, so the pen color is unchanged afterwards.
		int userColor = g.getColor();

		// The eight one-pixel offsets are drawn first so the final pass in stringColor covers
		// their centre.
		g.setColor(outlineColor);
		// up, upper right
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		// right
		g.drawString(text, x + 1, y, anchor);
		// lower right, lower, lower left
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		// left
		g.drawString(text, x - 1, y, anchor);
		// Upper left
		g.drawString(text, x - 1, y - 1, anchor);

		// re-paint string using given color and position
		g.setColor(stringColor);
		g.drawString(text, x, y, anchor);

		g.setColor(userColor);
	}

	/*
	 * Cleanup and close the given RecordStore
	 */
	public static boolean closeRecordStore(RecordStore rs) {
		boolean result = true;
		try {
			// Any exception, including one from a null store, yields false instead of propagating.
			rs.closeRecordStore();
		} catch (Exception e1) {
			result = false;
		}

		return result;
	}

	/*
	 * Close an input stream
	 */
	public static boolean closeInputStream(InputStream inputStream) {
		boolean result = true;

		try {
			inputStream.reset();
		} catch (Exception e1) {
			// A stream with no mark is closed all the same.
		}
		try {
			inputStream.close();
		} catch (Exception e1) {
			result = false;
		}

		return result;
	}

	public static boolean closeOutputStream(OutputStream outputStream) {
		boolean result = true;
		try {
			// Flushing before closing writes any buffered data. A failure in either step returns
			// false.
			outputStream.flush();
			outputStream.close();
		} catch (Exception e1) {
			result = false;
		}

		return result;
	}
}
