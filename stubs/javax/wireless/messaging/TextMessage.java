/*
 * Stand-in for the phone's SMS service (WMA, JSR 120), which no registry here serves: only the
 * members the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	String getPayloadText();

	void setPayloadText(String text);
}
