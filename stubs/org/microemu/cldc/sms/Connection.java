/*
 * Stand-in for the phone's SMS network, which the emulator does not have. MicroEmulator's
 * Connector opens every "sms://" address through this class (org.microemu.cldc.PROTOCOL.Connection).
 *
 * Sending prints one line per SMS on standard output: "SMS to <address>: <text>".
 * "sms://:PORT" receives on loopback UDP port PORT. One datagram is one SMS: a first line
 * "text <sender's number>" or "binary <sender's number>", then the text or the bytes, e.g.
 *   printf 'text +447700900123\nHelloQ...' > /dev/udp/127.0.0.1/5000
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	/** "sms://NUMBER:PORT" of a sending connection. */
	private String address;

	/** The socket of a receiving connection. */
	private DatagramSocket socket;

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		String host = name.substring("sms://".length(), name.lastIndexOf(':'));
		if (host.length() == 0) {
			int port = Integer.parseInt(name.substring(name.lastIndexOf(':') + 1));
			socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		}
		return this;
	}

	/** The MIDlet sends text messages only. */
	public Message newMessage(String type) {
		return new Text(address, null);
	}

	public void send(Message message) throws IOException {
		if (socket != null) {
			throw new IOException("a receiving connection does not send");
		}
		System.out.println("SMS to " + address + ": " + ((TextMessage) message).getPayloadText());
	}

	public Message receive() throws IOException {
		if (socket == null) {
			throw new IOException("a sending connection does not receive");
		}
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		byte[] data = packet.getData();
		int end, newline, space;
		String head;
		// A datagram without the "text NUMBER" or "binary NUMBER" line is not an SMS: skipped.
		do {
			socket.receive(packet);
			end = packet.getLength();
			newline = 0;
			while (newline < end && data[newline] != '\n') {
				newline++;
			}
			head = new String(data, 0, newline, "UTF-8").trim();
			space = head.indexOf(' ');
		} while (space < 0 || newline == end);
		String sender = "sms://" + head.substring(space + 1).trim();
		byte[] payload = new byte[end - newline - 1];
		System.arraycopy(data, newline + 1, payload, 0, payload.length);
		if (head.startsWith(BINARY_MESSAGE)) {
			return new Binary(sender, payload);
		}
		return new Text(sender, new String(payload, "UTF-8"));
	}

	public void close() {
		if (socket != null) {
			socket.close();
		}
	}

	private static class Text implements TextMessage {
		private final String address;
		private String text;

		Text(String address, String text) {
			this.address = address;
			this.text = text;
		}

		public String getAddress() {
			return address;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}

	private static class Binary implements BinaryMessage {
		private final String address;
		private final byte[] data;

		Binary(String address, byte[] data) {
			this.address = address;
			this.data = data;
		}

		public String getAddress() {
			return address;
		}

		public byte[] getPayloadData() {
			return data;
		}
	}
}
