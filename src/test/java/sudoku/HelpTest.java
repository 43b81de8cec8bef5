/*
 * Walks the eight help pages behind the seventh main-menu entry; page i shows as state 20+i and
 * the right soft key returns to state 3.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpTest {
	@Test
	public void helpShowsEightPagesAndScrollsTheLongOne() {
		start("100");
		menu(6);
		assertEquals(3, state());
		assertEquals(8, canvas.navigator.items.size());
		for (int page = 0; page < 8; page++) {
			menu(page);
			assertEquals(20 + page, state());
			// On page 4 scrollAtEnd is set, and DOWN lowers topOffset.
			if (page == 4) {
				assertTrue((Boolean) get(canvas, canvas.getClass(), "scrollAtEnd"));
				int top = (Integer) get(canvas, canvas.getClass(), "topOffset");
				press(key(Canvas.DOWN));
				assertTrue((Integer) get(canvas, canvas.getClass(), "topOffset") < top);
			}
			press(RIGHT_SOFT);
			assertEquals(3, state());
		}
	}
}
