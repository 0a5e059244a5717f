import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Screen 9 lists the inbox (0), screen 10 the sent messages (1), newest first.
 */
public class ListScreen extends List implements CommandListener {

	private final int which;

	public ListScreen(int which) {
		super((which == 0 ? AppState.inboxCommand : AppState.sentCommand).getLabel(), List.IMPLICIT);
		this.which = which;
		addCommand(AppState.backCommand);
		setCommandListener(this);
	}

	private CyclicList messages() {
		return which == 0 ? AppState.inbox : AppState.sent;
	}

	/**
	 * Lists each message's sender or recipients and its time.
	 */
	public void openSubmenu() {
		deleteAll();
		for (int i = 0; i < messages().size(); i++) {
			Message2 m = (Message2) messages().get(i);
			append(m.recipient + " " + m.formatTime(), null);
		}
	}

	/**
	 * Choosing a message opens it on the chat screen; back returns to screen 6.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
			messages().setIndex(getSelectedIndex());
			AppState.chatScreen.openMessage((Message2) messages().current(), which);
		} else if (c == AppState.backCommand) {
			AppState.showScreen(6);
		}
	}
}
