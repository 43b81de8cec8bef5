package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The texts of the game, read once from a UTF-8 resource of key=value lines. In a value, \r and
 * \n stand for CR and LF, and \\ for a backslash.
 */
public final class Strings {
	private static Hashtable texts = new Hashtable();
	private static String error = null;

	private Strings() {
	}

	/**
	 * On a failure the texts read so far stay, and getError returns what went wrong.
	 */
	public static void load(String locale, String path) {
		InputStream is = null;
		try {
			is = Strings.class.getResourceAsStream(path);
			if (null == is) {
				throw new Exception("missing " + path);
			}
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				if (c == '\n' || c == -1) {
					addLine(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			} while (c != -1);
		} catch (Exception e) {
			error = e.toString();
		}
		UiUtil.closeInputStream(is);
	}

	private static void addLine(String line) {
		int equals = line.indexOf('=');
		if (line.startsWith("#") || equals <= 0) {
			return;
		}
		StringBuffer value = new StringBuffer();
		for (int i = equals + 1; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\' && i + 1 < line.length()) {
				c = line.charAt(++i);
				if (c == 'r') {
					c = '\r';
				} else if (c == 'n') {
					c = '\n';
				}
			}
			value.append(c);
		}
		texts.put(line.substring(0, equals).trim(), value.toString());
	}

	/**
	 * A key with no text gives the key itself.
	 */
	public static String get(String key) {
		String text = (String) texts.get(key);
		return (null == text) ? key : text;
	}

	public static String getError() {
		return error;
	}
}
