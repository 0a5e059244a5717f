/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves:
 * only the members that the MIDlet's SmsService calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection opened by Connector.open: "sms://NUMBER:PORT" sends to NUMBER, "sms://:PORT"
 * receives on PORT.
 */
public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	String BINARY_MESSAGE = "binary";

	/** A new message of the given type, addressed to this connection's number. */
	Message newMessage(String type);

	void send(Message message) throws IOException;

	/** Blocks until a message arrives, or throws once the connection is closed. */
	Message receive() throws IOException;
}
