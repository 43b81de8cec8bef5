/*
 * Opens the eighth main-menu entry, checks the MIDlet properties that reach GameStore, then leaves
 * with the right soft key back to state 0.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import org.junit.Test;

import unnamed.GameStore;

public class AboutTest {
	@Test
	public void aboutShowsTheMidletProperties() {
		start("100");
		menu(7);
		assertEquals(4, state());
		assertEquals("Sudoku", GameStore.midletName);
		assertEquals("1.0.0", GameStore.version);
		assertEquals("Sudoku Developers", GameStore.vendor);
		press(RIGHT_SOFT);
		assertEquals(0, state());
	}
}
