/*
 * Checks the Reset menu's two entries, deleting all data and deleting the running challenge, which
 * both wait for a confirmation.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameStore;
import unnamed.SessionTimer;

public class ResetTest {
	@Test
	public void resetDeletesAllDataOrTheChallengeOnlyAfterYes() {
		start("100");
		newGame(0, 1);
		press(LEFT_SOFT);
		assertTrue(GameStore.loadSlot(0).isStarted());

		menu(5);
		menu(0);
		assertEquals("Warning: Delete all games, scores and the current game?", dialog());
		// The left soft key answers no, so the game at index 0 survives.
		press(LEFT_SOFT);
		assertEquals(0, state());
		assertEquals(0, GameStore.game.index);

		menu(5);
		menu(0);
		// The right soft key confirms: the current game's index becomes -1 and slot 0 is no longer
		// started.
		press(RIGHT_SOFT);
		assertEquals(0, state());
		assertEquals(-1, GameStore.game.index);
		assertFalse(GameStore.loadSlot(0).isStarted());

		GameStore.rival = new SessionTimer();
		menu(5);
		press(key(Canvas.DOWN), RIGHT_SOFT);
		assertEquals("Warning: Delete the challenge you are playing?", dialog());
		press(RIGHT_SOFT);
		assertNull(GameStore.rival);
		assertEquals(0, state());
	}
}
