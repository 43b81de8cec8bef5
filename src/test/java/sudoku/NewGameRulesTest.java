/*
 * Covers the new-game number rules: game 21 warns that it does not exist, starting while a game
 * runs asks first, and the second entry picks a hidden number from 1 to 20.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameStore;
import unnamed.InputField;

public class NewGameRulesTest {
	@Test
	public void pastTheLastGameWarnsAnotherGameInProgressAsksAndRandomPicksOne() {
		start("100");
		menu(0);
		menu(1);
		type("21");
		press(RIGHT_SOFT);
		assertEquals("Warning: There is no game with this number.", dialog());
		press(RIGHT_SOFT);
		press(LEFT_SOFT);
		assertEquals(0, state());

		newGame(0, 1);
		press(LEFT_SOFT);
		menu(0);
		menu(0);
		type("2");
		press(RIGHT_SOFT);
		assertEquals("Warning: Another game is in progress. Start a new game anyway?", dialog());
		assertEquals(0, GameStore.game.index);
		// Until confirmed the running game keeps index 0; confirming starts game 2 as index 1.
		press(RIGHT_SOFT);
		assertEquals(1, GameStore.game.index);
		assertEquals(5, state());

		press(LEFT_SOFT);
		menu(0);
		menu(0);
		// DOWN and FIRE choose the second entry, which hides the number field and fills it.
		press(key(Canvas.DOWN), fire());
		InputField number = (InputField) canvas.getItem(0);
		assertFalse(number.visible);
		int picked = Integer.parseInt(number.text);
		assertTrue(picked >= 1 && picked <= 20);
	}
}
