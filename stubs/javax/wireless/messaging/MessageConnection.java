/*
 * Stand-in for the phone's SMS service (WMA, JSR 120), which no registry here serves: only the
 * members the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;

	/** Blocks until a message arrives; fails once the connection is closed. */
	Message receive() throws IOException;
}
