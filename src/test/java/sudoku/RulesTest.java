/*
 * Tests the game store, the timer, multi-tap input and duration formatting directly, each on a
 * cleared board and a fresh timer set up before every test.
 */
package sudoku;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameStore;
import unnamed.MultiTapInput;
import unnamed.SessionTimer;
import unnamed.UiUtil;

/** The rules the jobs rest on, without a phone. */
public class RulesTest {
	@Before
	public void emptyBoard() {
		GameStore.game = new SessionTimer();
		for (int i = 0; i < 81; i++) {
			GameStore.setCell(i % 9, i / 9, (byte) 0, 0, true);
			GameStore.setCell(i % 9, i / 9, (byte) 0, 1, true);
		}
		GameStore.blankCount = 0;
	}

	@Test
	public void setCellRefusesRowColumnAndBoxClashesAndKeepsGivens() {
		// The 0x80 bit marks a given, and setCell returns 1, 2 or 3 for a row, column or box clash
		// and 0 otherwise.
		GameStore.setCell(0, 0, (byte) (5 | 0x80), 0, true);
		assertEquals(1, GameStore.setCell(8, 0, (byte) 5, 0, false));
		assertEquals(2, GameStore.setCell(0, 8, (byte) 5, 0, false));
		assertEquals(3, GameStore.setCell(2, 2, (byte) 5, 0, false));
		assertEquals(0, GameStore.getCell(2, 2, 0));
		// Writing over a given still returns 0 but leaves the given in place.
		assertEquals(0, GameStore.setCell(0, 0, (byte) 3, 0, false));
		assertEquals((byte) (5 | 0x80), GameStore.getCell(0, 0, 0));

		assertEquals(0, GameStore.setCell(4, 4, (byte) 5, 0, false));
		// Replacing a digit does not count the cell twice, so filledCount stays at 1.
		assertEquals(0, GameStore.setCell(4, 4, (byte) 6, 0, false));
		assertEquals(1, GameStore.game.filledCount);
		GameStore.setCell(4, 4, (byte) 0, 0, false);
		assertEquals(0, GameStore.game.filledCount);
	}

	@Test
	public void verifySolvedNeedsTheLastMoveAllBlanksAndTheSolution() {
		GameStore.blankCount = 1;
		GameStore.setCell(0, 0, (byte) 4, 1, true);
		GameStore.setCell(1, 0, (byte) (7 | 0x80), 0, true);
		GameStore.setCell(1, 0, (byte) (7 | 0x80), 1, true);
		GameStore.game.start();
		assertFalse(GameStore.verifySolved(true));
		GameStore.setCell(0, 0, (byte) 3, 0, false);
		assertFalse(GameStore.verifySolved(true));
		GameStore.setCell(0, 0, (byte) 4, 0, false);
		assertFalse(GameStore.verifySolved(false));
		assertFalse(GameStore.game.isStopped());
		assertTrue(GameStore.verifySolved(true));
		assertTrue(GameStore.game.isStopped());
		GameStore.setCell(0, 0, (byte) 0, 0, true);
		assertTrue(GameStore.verifySolved(false));
	}

	@Test
	public void sessionTimerScoresPausesAndRoundTripsItsState() throws Exception {
		SessionTimer timer = new SessionTimer();
		// The fourth field is the elapsed time: 1100 ms of running lifts the 7500 here to at least
		// 8600.
		timer.parseState("1000|0|3|7500|4|2|15@@@");
		assertEquals(37, timer.getScore());
		SessionTimer copy = new SessionTimer();
		copy.parseState(timer.serialize());
		assertEquals(timer.serialize(), copy.serialize());
		assertEquals(4, copy.index);
		assertEquals(15, copy.category);

		timer.start();
		Thread.sleep(1100);
		// On a running timer updateRunning(true) pauses it, and a second call keeps it paused
		// rather than resuming.
		timer.updateRunning(true);
		long paused = timer.getElapsedMillis();
		assertTrue(paused >= 8600);
		Thread.sleep(300);
		assertEquals(paused, timer.getElapsedMillis());
		timer.updateRunning(true);
		assertEquals(paused, timer.getElapsedMillis());
		timer.start();
		Thread.sleep(300);
		assertTrue(timer.getElapsedMillis() >= paused + 300);
		timer.stop();
		assertTrue(timer.isStopped());
		assertEquals(timer.getElapsedMillis(), timer.getElapsedMillis());
	}

	@Test
	public void multiTapCyclesTheKeysLettersAndStartsAgainOnAnotherKey() {
		// Passing -1 resets the multi-tap state, so the sequence below starts fresh.
		MultiTapInput.getNextChar(-1, false);
		assertEquals("a", MultiTapInput.getNextChar('2', false));
		assertTrue(MultiTapInput.keyChanged);
		assertEquals("b", MultiTapInput.getNextChar('2', false));
		assertFalse(MultiTapInput.keyChanged);
		assertEquals("c", MultiTapInput.getNextChar('2', false));
		// After the key's last letter comes its own digit, and then the cycle wraps back to a.
		assertEquals("2", MultiTapInput.getNextChar('2', false));
		assertEquals("a", MultiTapInput.getNextChar('2', false));
		assertEquals("d", MultiTapInput.getNextChar('3', false));
		assertTrue(MultiTapInput.keyChanged);
		assertNull(MultiTapInput.getNextChar(-1, false));
		assertEquals("d", MultiTapInput.getNextChar('3', false));
		// With the flag true, key 3 pressed right after d gives the digit.
		assertEquals("3", MultiTapInput.getNextChar('3', true));
	}

	@Test
	public void formatDurationGivesHoursMinutesAndSeconds() {
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s; 360059999 ms shows that hours grow past
		// two digits and that the leftover 59.999 s is cut to 59.
		assertEquals("01:02:05", UiUtil.formatDuration(3725000));
		assertEquals("100:00:59", UiUtil.formatDuration(360059999L));
	}
}
