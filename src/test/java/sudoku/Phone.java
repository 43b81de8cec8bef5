package sudoku;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.BaseCanvas;
import unnamed.GameStore;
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

	/** Starts the phone with the given number; rms is "memory", or "file" to keep saved games. */
	public static void start(String number, String rms) {
		System.setProperty("sms.number", number);
		System.setProperty("sms.dir", "target/sms");
		System.setProperty("user.home", "target/home");
		Headless.main(new String[] {"--rms", rms, "--device", "org/microemu/device/default/sudoku.xml",
				"--appclassloader", "system", "sudoku.SudokuMIDlet", "--propertiesjad",
				"src/main/resources/sudoku/Sudoku.jad"});
		await(() -> SudokuMIDlet.instance != null && SudokuMIDlet.instance.canvas != null
				&& SudokuMIDlet.instance.canvas.navigator.items.size() == 8);
		canvas = SudokuMIDlet.instance.canvas;
	}

	/** Starts the phone with the given number, its saved games in memory and no SMS waiting. */
	public static void start(String number) {
		delete(new File("target/sms"));
		start(number, "memory");
	}

	public static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** Exit with the left soft key; the host never comes back from that key. */
	public static void exit() {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(LEFT_SOFT);
		await(() -> SudokuMIDlet.instance == null);
	}

	/**
	 * Presses the keys as the phone does: the host hands each to the current screen on its event
	 * thread. Returns once the host has handled them.
	 */
	public static void press(int... keys) {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		}
		CountDownLatch done = new CountDownLatch(1);
		BaseCanvas.display.callSerially(done::countDown);
		try {
			if (!done.await(15, TimeUnit.SECONDS)) {
				throw new AssertionError("keys not handled");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Digit keys as typed, e.g. "12" presses 1 then 2. */
	public static void type(String digits) {
		for (int i = 0; i < digits.length(); i++) {
			press(digits.charAt(i));
		}
	}

	/** From the main menu: the entry at the index, as the player reaches it with DOWN. */
	public static void menu(int index) {
		for (int i = 0; i < index; i++) {
			press(key(Canvas.DOWN));
		}
		press(RIGHT_SOFT);
	}

	/** From the main menu: New, the level (0 Easy .. 4 Brainbox), the game number, Start. */
	public static void newGame(int level, int number) {
		menu(0);
		menu(level);
		type(String.valueOf(number));
		press(RIGHT_SOFT);
		await(() -> state() == 5 && GameStore.game.index == number - 1);
	}

	/** Puzzle (0) or solution (1) digits of a game in the shipped games file. */
	public static String game(int number, int part) {
		try {
			byte[] data = Files.readAllBytes(Paths.get("src/main/resources/sudoku/Data/SudokuGames.properties"));
			return new String(data, 5 + 165 * (number - 1) + 82 * part, 81, "US-ASCII");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Fills every blank of the board with its digit from the games file, row by row. */
	public static void solve(int number) {
		String puzzle = game(number, 0);
		String solution = game(number, 1);
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				if (puzzle.charAt(y * 9 + x) == '0') {
					press(solution.charAt(y * 9 + x));
				}
				press(key(Canvas.RIGHT));
			}
			press(key(Canvas.DOWN));
			for (int x = 0; x < 9; x++) {
				press(key(Canvas.LEFT));
			}
		}
	}

	/** Opens an SMS address as the phone with the given number would. */
	private static MessageConnection open(String number, String address) throws IOException {
		String own = System.getProperty("sms.number");
		System.setProperty("sms.number", number);
		try {
			return (MessageConnection) Connector.open(address);
		} finally {
			System.setProperty("sms.number", own);
		}
	}

	/** Opens the SMS port 50001 of another phone with the given number. */
	public static MessageConnection phone(String number) throws IOException {
		return open(number, "sms://:50001");
	}

	/** Sends a text from the phone with the number "from" to port 50001 of the number "to". */
	public static void sms(String from, String to, String text) throws IOException {
		MessageConnection connection = open(from, "sms://" + to + ":50001");
		TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
		message.setPayloadText(text);
		connection.send(message);
		connection.close();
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
		Object box = BaseCanvas.messageBox;
		if (box == null || !(Boolean) get(canvas, BaseCanvas.class, "messageShowing")) {
			return null;
		}
		return get(box, box.getClass(), "title") + ": " + get(box, box.getClass(), "body");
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
