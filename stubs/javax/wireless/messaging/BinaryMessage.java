/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves:
 * only the members that the MIDlet's SmsService calls.
 */
package javax.wireless.messaging;

/** An SMS that carries bytes. */
public interface BinaryMessage extends Message {

	byte[] getPayloadData();
}
