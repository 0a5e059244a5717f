/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves:
 * only the members that the MIDlet's SmsService calls. The phone's SMS network behind it is
 * org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

/** One SMS. */
public interface Message {

	/** The sender's address ("sms://" and the number) of a received message. */
	String getAddress();
}
