import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends and receives the application's SMS through the Wireless Messaging API, on the port
 * AppState.smsPort (the SMS-Port attribute).
 */
public class SmsService {

	/**
	 * The receiving connection while listening.
	 */
	private MessageConnection inbound;

	/**
	 * Sends one text SMS.
	 * 
	 * @return true if the SMS went out
	 */
	public boolean sendSms(String number, String text) {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + number + ":" + AppState.smsPort);
			try {
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(text);
				connection.send(message);
			} finally {
				connection.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	} // public boolean sendSms(String number, String text)

	/**
	 * Sends the text to each number, telling the listener, when there is one, about each SMS.
	 */
	public void sendSmsToList(Vector numbers, String text, SendListener listener) {
		for (int i = 0; i < numbers.size(); i++)
			sendSmsTracked((String) numbers.elementAt(i), text, listener, null);
	} // public void sendSmsToList(Vector numbers, String text, SendListener listener)

	/**
	 * Sends the text to one number, telling the listener, when there is one, whether it went out.
	 * 
	 * @param recipients
	 *          the friends that a message to the server is meant for; the text carries them
	 */
	public void sendSmsTracked(String number, String text, SendListener listener, Vector recipients) {
		boolean sent = sendSms(number, text);
		if (listener != null)
			listener.smsSent(sent);
	} // public void sendSmsTracked(String number, String text, SendListener listener, Vector recipients)

	/**
	 * Receives until stopListening is called. A text SMS goes to the chat screen's
	 * receiveMessage, a binary one to its receiveRaw, each with the sender's bare number.
	 */
	public void startListening() {
		try {
			inbound = (MessageConnection) Connector.open("sms://:" + AppState.smsPort);
			while (true) {
				Message message = inbound.receive();
				// "sms://+441234567890:5000" becomes "+441234567890".
				String number = message.getAddress();
				if (number.startsWith("sms://"))
					number = number.substring(6);
				if (number.indexOf(':') >= 0)
					number = number.substring(0, number.indexOf(':'));
				if (message instanceof BinaryMessage)
					AppState.chatScreen.receiveRaw(((BinaryMessage) message).getPayloadData(), number);
				else
					AppState.chatScreen.receiveMessage(((TextMessage) message).getPayloadText(), number);
			}
		} catch (IOException e) {
			// stopListening closed the connection, or it could not be opened.
		}
	} // public void startListening()

	public void stopListening() {
		try {
			if (inbound != null)
				inbound.close();
		} catch (IOException e) {
		}
	} // public void stopListening()
} // public class SmsService
