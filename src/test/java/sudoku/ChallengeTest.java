/*
 * Plays a whole challenge between two emulated phones: 100 accepts a challenge from 200, solves
 * game 1, sends its result back by SMS, and after a new game accepts a further challenge.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

import unnamed.GameStore;
import unnamed.SessionTimer;
import unnamed.SudokuCanvas;

public class ChallengeTest {
	@Test
	public void aChallengeIsPlayedAgainstTheRivalAndTheWinIsSentBack() throws Exception {
		start("100");
		MessageConnection rival = phone("200");
		// The rival's 600000 shows up as a rival score of 600, and the last field as category 20.
		sms("200", "100", "Rival|1|2|0|600000|0|0|20@@@");
		await(() -> dialog() != null);
		assertEquals("Challenge: Rival challenges you to this game. Play it now?", dialog());
		press(RIGHT_SOFT);
		assertEquals(5, state());
		assertEquals(0, GameStore.game.index);
		assertEquals(600, GameStore.rival.getScore());
		assertEquals(20, GameStore.game.category);

		solve(1);
		await(() -> GameStore.game.isStopped());
		assertEquals("Finished: You win!\r\nPlay again?", dialog());
		press(LEFT_SOFT);
		await(() -> "Challenge: Send your result back to the challenger?".equals(dialog()));
		press(RIGHT_SOFT);
		// receive waits on phone 200's port; the payload is the user tag, a bar, then a state that
		// SessionTimer.parseState reads.
		TextMessage answer = (TextMessage) rival.receive();
		String payload = answer.getPayloadText();
		assertTrue(payload.startsWith(GameStore.userTag + "|"));
		SessionTimer result = new SessionTimer();
		result.parseState(payload.substring(payload.indexOf('|') + 1));
		assertEquals(0, result.index);
		// The game is stopped and its score is below the rival's 600.
		assertTrue(result.isStopped() && result.getScore() < 600);

		await(() -> "SMS: Your message has been sent.".equals(dialog()));
		press(RIGHT_SOFT);
		assertEquals(0, state());
		assertEquals(-1, GameStore.game.index);
		// After a new game messageHandled is false, and a further challenge opens the dialog
		// again.
		newGame(0, 2);
		assertFalse((Boolean) get(canvas, SudokuCanvas.class, "messageHandled"));
		sms("200", "100", "Rival|1|2|0|600000|1|0|20@@@");
		await(() -> "Challenge: Rival challenges you to this game. Play it now?".equals(dialog()));
		rival.close();
	}
}
