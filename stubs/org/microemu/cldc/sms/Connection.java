/*
 * Stand-in for the phone's SMS network, which the emulator does not have. MicroEmulator's
 * Connector opens every "sms://" address through this class (org.microemu.cldc.PROTOCOL.Connection).
 *
 * Sending prints one line per SMS on standard output: "SMS to <address>: <text>".
 * "sms://:PORT" receives on loopback UDP port PORT. One datagram is one SMS: "text", a space,
 * the sender's number, a space and the text; or "binary", the number and the bytes, e.g.
 *   printf 'text +447700900123 HelloQ...' > /dev/udp/127.0.0.1/5000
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
		byte[] data = new byte[65536];
		DatagramPacket packet = new DatagramPacket(data, data.length);
		int kindEnd, numberEnd;
		// A datagram that does not start with "text NUMBER " or "binary NUMBER " is not an SMS: skipped.
		do {
			packet.setLength(data.length);
			socket.receive(packet);
			kindEnd = indexOf(data, 0, packet.getLength());
			numberEnd = indexOf(data, kindEnd + 1, packet.getLength());
		} while (numberEnd < 0 || kindEnd == 0 || numberEnd == kindEnd + 1);
		String kind = new String(data, 0, kindEnd, "UTF-8");
		String sender = "sms://" + new String(data, kindEnd + 1, numberEnd - kindEnd - 1, "UTF-8");
		byte[] payload = new byte[packet.getLength() - numberEnd - 1];
		System.arraycopy(data, numberEnd + 1, payload, 0, payload.length);
		if (kind.equals(BINARY_MESSAGE)) {
			return new Binary(sender, payload);
		}
		return new Text(sender, new String(payload, "UTF-8"));
	}

	/**
	 * @return the index of the first space in data from start to end, or -1
	 */
	private static int indexOf(byte[] data, int start, int end) {
		for (int i = start; i < end; i++) {
			if (data[i] == ' ') {
				return i;
			}
		}
		return -1;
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
