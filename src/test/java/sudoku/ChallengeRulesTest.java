/*
 * Hands made-up text messages straight to the canvas to check which challenges are kept as pending
 * and which are dropped, and that a second challenge cannot displace one that is waiting.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import javax.wireless.messaging.TextMessage;

import org.junit.Test;

import unnamed.GameStore;

public class ChallengeRulesTest {
	/**
	 * Every message comes from number 200 on port 50001; setting its payload does nothing.
	 */
	private static TextMessage text(final String payload) {
		return new TextMessage() {
			public String getAddress() {
				return "sms://200:50001";
			}

			public String getPayloadText() {
				return payload;
			}

			public void setPayloadText(String text) {
			}
		};
	}

	private static Object pending() {
		return get(canvas, canvas.getClass(), "pendingMessageText");
	}

	@Test
	public void messagesWithoutASeparatorOrAGameOfThisPhoneAreDroppedAndAnotherWaits() {
		start("100");
		canvas.setIncomingMessage(text("no separator"));
		assertNull(pending());
		// A game index of 20, one past game 20, and a letter in the fourth field both leave
		// nothing pending.
		canvas.setIncomingMessage(text("Rival|1|2|0|600000|20|0|20@"));
		assertNull(pending());
		canvas.setIncomingMessage(text("Rival|1|2|x|600000|0|0|20@"));
		assertNull(pending());

		canvas.setIncomingMessage(text("Rival|1|2|0|600000|19|0|20@"));
		assertEquals("Rival|1|2|0|600000|19|0|20@", pending());
		assertEquals(19, GameStore.scratchGame.index);
		// With a challenge waiting, another sender does not change the scratch game.
		canvas.setIncomingMessage(text("Other|1|2|0|600000|3|0|20@"));
		assertEquals(19, GameStore.scratchGame.index);
		await(() -> dialog() != null);
		assertEquals("Challenge: Rival challenges you to this game. Play it now?", dialog());
		// Declining with the left soft key clears the pending message and closes the box.
		press(LEFT_SOFT);
		assertNull(pending());
		assertNull(dialog());
	}
}
