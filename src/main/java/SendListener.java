/**
 * Told by SmsService whether an SMS went out, it tells the user.
 */
public class SendListener {

	public void smsSent(boolean sent) {
		AppState.showMessage(sent ? AppState.sendText : AppState.retryText);
	}
}
