/*
 * Stand-in for the phone's SMS service (WMA, JSR 120), which no registry here serves: only the
 * members the game calls.
 */
package javax.wireless.messaging;

public interface Message {
	/** The sender's sms://<number>:<port> on a received message. */
	String getAddress();
}
