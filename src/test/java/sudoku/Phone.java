package sudoku;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import unnamed.BaseCanvas;
import unnamed.SudokuCanvas;

/**
 * Starts the game in MicroEmulator's headless host, as the README starts it, and presses its keys.
 */
public final class Phone {
	public static final int LEFT_SOFT = -21;
	public static final int RIGHT_SOFT = -22;
	public static SudokuCanvas canvas;

	private Phone() {
	}

	public static void start(String number) {
		System.setProperty("sms.number", number);
		System.setProperty("sms.dir", "target/sms");
		Headless.main(new String[] {"--device", "org/microemu/device/default/sudoku.xml", "--appclassloader",
				"system", "sudoku.SudokuMIDlet", "--propertiesjad", "src/main/resources/sudoku/Sudoku.jad"});
		await(() -> SudokuMIDlet.instance != null && SudokuMIDlet.instance.canvas != null
				&& SudokuMIDlet.instance.canvas.navigator.items.size() == 8);
		canvas = SudokuMIDlet.instance.canvas;
	}

	public static void press(int... keys) {
		for (int key : keys) {
			canvas.keyPressed(key);
		}
	}

	/** Digit keys as typed, e.g. "12" presses 1 then 2. */
	public static void type(String digits) {
		for (int i = 0; i < digits.length(); i++) {
			press(digits.charAt(i));
		}
	}

	public static int key(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	public static int fire() {
		return key(Canvas.FIRE);
	}

	public static int state() {
		return (Integer) get(canvas, SudokuCanvas.class, "state");
	}

	/** Title and body of the open message box, or null when none is open. */
	public static String dialog() {
		if (!(Boolean) get(canvas, BaseCanvas.class, "messageShowing")) {
			return null;
		}
		Object box = BaseCanvas.messageBox;
		return get(box, box.getClass(), "message") + ": " + get(box, box.getClass(), "body");
	}

	public static Object get(Object target, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
