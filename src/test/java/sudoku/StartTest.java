/*
 * Starts the phone and checks that the strings and the 20 games load, that the main menu lists its
 * eight entries in the order other tests pick by index, and that closeInputStream closes the
 * stream and reports success.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

import unnamed.GameStore;
import unnamed.MenuItem;
import unnamed.Strings;
import unnamed.UiUtil;

public class StartTest {
	@Test
	public void startLoadsStringsAndGamesAndShowsTheMainMenu() {
		start("100");
		assertNull(Strings.getError());
		assertEquals(20, GameStore.gameCount);
		String[] labels = {"New", "Resume", "Settings", "Status", "Share", "Reset", "Help", "About"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((MenuItem) canvas.navigator.items.elementAt(i)).text);
		}
		assertEquals(0, state());

		boolean[] closed = {false};
		assertTrue(UiUtil.closeInputStream(new BufferedInputStream(new ByteArrayInputStream(new byte[1])) {
			public void close() {
				closed[0] = true;
			}
		}));
		assertTrue(closed[0]);
	}
}
