import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
* This is the main GameMidlet class
*/
public abstract class GameMidlet extends MIDlet {

	public static GameMidlet instance;

	public static boolean alive = true;

	/**
	 * Creates a new GameMidlet instance.
	 */
	public GameMidlet() {
	} // public GameMidlet()

	/**
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() throws MIDletStateChangeException {
		// The locale is cut to its language part, so "en-GB" or "en_GB" loads "/en.loc". If that
		// resource fails, "/en.loc" is tried instead, and a second failure is ignored.
		try {
			String loc = System.getProperty("microedition.locale");
			if (loc != null) {
				int ind = loc.indexOf("-");
				if (ind < 0)
					ind = loc.indexOf("_");
				if (ind > 0)
					loc = loc.substring(0, ind);
				StringTable.load('/' + loc + ".loc");
			}
		} catch (IOException e) {
			try {
				StringTable.load("/en.loc");
			} catch (IOException e1) {
			}
		}
		// The Display is looked up only once, so a resumed startApp keeps the same one.
		if (AppState.display == null)
			AppState.display = Display.getDisplay(this);

		loadState();

		AppState.initialize();

		// With no stored avatar, a default is built. "0000000Unknown1" parses to seven zero
		// digits, tail "Unknown" and check character '1'.
		if (AppState.avatar == null) {
			AppState.avatar = new Avatar("0000000Unknown1");
			AppState.avatar.resetCursor();
		}

		// A tail of "Unknown" marks the default avatar, which gets screen 12 instead of 6.
		if (AppState.avatar.tail.equals("Unknown"))
			AppState.showScreen(12);
		else
			AppState.showScreen(6);

		// Listening runs on its own thread, so startApp does not wait for startListening to
		// return.
		new Thread() {
			@Override
			public void run() {
				AppState.smsService.startListening();
			}
		}.start();

		AppState.mainScreen.repaint();
	} // public void startApp() throws MIDletStateChangeException

	/**
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
		// Listening stops on pause; the next startApp starts a new listener thread.
		AppState.smsService.stopListening();
	} // public void pauseApp()

	/**
	 * notifyDestroyed does not call destroyApp, so state is saved here first.
	 */
	public static void exit() {
		instance.saveState();
		instance.notifyDestroyed();
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean destroy) throws MIDletStateChangeException {
		instance.saveState();
	} // public void destroyApp(boolean destroy) throws MIDletStateChangeException

	/**
	 * Serializes the runtime state of the application, see {@link #loadState()}
	 * for details.
	 * 
	 * @return true if application state successfully saved.
	 */
	public boolean saveState() {
		String code = AppState.avatar.toString();
		RecordStorage myRecordStore = new RecordStorage();
		try {
			myRecordStore.save(code, "AVATAR_ID");
			myRecordStore.save(AppState.inbox.items, "INBOX_ID");
			myRecordStore.save(AppState.sent.items, "SENT_ITEMS");
			// Ad records are written only when there are ad texts; otherwise earlier stored ad
			// records stay as they were.
			if (AppState.adTexts.size() != 0) {
				myRecordStore.save(AppState.adUrls.items, "ADURLS_ID");
				myRecordStore.save(AppState.adTexts.items, "ADTEXTS_ID");
				myRecordStore.save(Integer.toString(AppState.adIndex), "ADINDEX_ID");
			}
			return true;
		} catch (IOException e) {
			// Records saved before the failing one remain stored.
			AppState.showMessage(StringTable.getString(68));
			return false;

		}
	} // public void saveState()

	/**
	 * Load runtime state from persistent storage.
	 * 
	 * @return true if application state successfully restored.
	 */
	private boolean loadState() {
		// The first IOException ends loading. Fields read before it keep their loaded values,
		// later ones stay untouched, and the null clean-up below is skipped.
		RecordStorage myRecordStore = new RecordStorage();
		try {
			String code = (String) myRecordStore.load("AVATAR_ID");
			if (code != null) {
				AppState.avatar = new Avatar(code);
				AppState.avatar.resetCursor();
			}
			AppState.inbox.items = (Vector) myRecordStore.load("INBOX_ID");
			AppState.sent.items = (Vector) myRecordStore.load("SENT_ITEMS");
			AppState.adTexts.items = (Vector) myRecordStore.load("ADTEXTS_ID");
			AppState.adUrls.items = (Vector) myRecordStore.load("ADURLS_ID");
			AppState.adIndex = Integer.parseInt((String) myRecordStore.load("ADINDEX_ID"));

		} catch (IOException e) {
			return false;
		}

		// Housekeeping
		for (int i = AppState.inbox.size() - 1; i >= 0; i--)
			if (AppState.inbox.get(i) == null)
				AppState.inbox.removeAt(i);

		return true;
	} // private void loadState()

} // public abstract class GameMidlet extends MIDlet
