/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves:
 * only the members that the MIDlet's SmsService calls.
 */
package javax.wireless.messaging;

/** An SMS that carries text. */
public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String text);
}
