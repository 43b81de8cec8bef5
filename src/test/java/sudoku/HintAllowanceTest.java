/*
 * Checks hint limits per level: on level 3 six hint presses give five hints and then an error,
 * while level 4 gives none.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameStore;

public class HintAllowanceTest {
	@Test
	public void veryHardAllowsFiveHintsAndBrainboxNone() {
		start("100");
		newGame(3, 1);
		for (int i = 0; i < 6; i++) {
			// The right soft key asks for a hint, then RIGHT moves to the next cell.
			press(RIGHT_SOFT, key(Canvas.RIGHT));
		}
		assertEquals(5, GameStore.game.hintCount);
		assertEquals("Error: You have used all the hints this level allows.", dialog());
		press(RIGHT_SOFT);
		assertEquals(5, state());

		press(LEFT_SOFT);
		menu(0);
		menu(4);
		type("2");
		press(RIGHT_SOFT);
		assertEquals("Warning: Another game is in progress. Start a new game anyway?", dialog());
		// The first press confirms the warning; the second asks for a hint at once.
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertEquals(0, GameStore.game.hintCount);
		assertEquals("Error: You have used all the hints this level allows.", dialog());
	}
}
