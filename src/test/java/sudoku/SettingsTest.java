/*
 * Sets the user name in Settings by multi-tap and checks that saving stores it as the user tag and
 * key prefix, while an empty name is refused.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameStore;
import unnamed.InputField;

public class SettingsTest {
	@Test
	public void settingsSavesTheTypedNameAndWarnsOnAnEmptyOne() {
		start("100");
		menu(2);
		InputField name = (InputField) canvas.getItem(0);
		// Each Left press deletes one character until the field is empty.
		while (name.text.length() > 0) {
			press(key(Canvas.LEFT));
		}
		type("7777");
		press('*');
		type("33");
		assertEquals("S e", name.text);
		press(RIGHT_SOFT);
		assertEquals("S e", GameStore.userTag);
		assertTrue(GameStore.currentKey().startsWith("S e|"));
		assertEquals(0, state());

		menu(2);
		name = (InputField) canvas.getItem(0);
		while (name.text.length() > 0) {
			press(key(Canvas.LEFT));
		}
		press(RIGHT_SOFT);
		assertEquals("User name: Please type a name first.", dialog());
		assertEquals("S e", GameStore.userTag);
	}
}
