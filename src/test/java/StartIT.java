/*
 * Drives the MIDlet through its lifecycle: a first start with no saved nickname, exit and restart
 * with saved state, pause and resume of SMS listening, and the Clear menu entry. Each test creates
 * its own phone, because the way it starts differs, and the shared end method closes it. After a
 * restart, state is checked through the same inbox, sent list and avatar objects the running app
 * uses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/**
 * Start, exit and restart, pause and resume, and clearing what is written.
 */
public class StartIT {

	private Phone phone;

	@After
	public void end() throws Exception {
		phone.close();
	}

	@Test
	public void firstRunAsksForTheNicknameThenShowsTheMainScreen() throws Exception {
		// firstRun starts with no stored nickname, so a TextBox titled Nickname comes first.
		phone = Phone.firstRun();
		assertTrue(phone.current() instanceof TextBox);
		assertEquals("Nickname", ((TextBox) phone.current()).getTitle());
		phone.enter("Bob");
		phone.command("okCommand");
		assertEquals("MainCanvas", phone.current().getClass().getName());
		assertEquals("Bob", Phone.field(phone.app("avatar"), "tail"));
	}

	@Test
	public void exitKeepsTheStateForTheNextStart() throws Exception {
		phone = Phone.withNickname("Bob");
		phone.text("+441111", "HelloQgggggAnn1");
		// The chat screen's Reply leads back to the main screen.
		phone.press(Phone.RIGHT_SOFT, Phone.FIRE);
		phone.enter("Hi");
		phone.command("okCommand");
		// Replying filled the first number with the sender +441111, so only the second field is
		// set here.
		phone.press(Phone.LEFT_SOFT, Phone.FIRE, Phone.FIRE);
		((TextField) ((Form) phone.current()).get(2)).setString("+442222");
		phone.command("sendToFriendsCommand");
		// Two presses of RIGHT_SOFT end the app, which ended() confirms.
		phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertTrue(phone.ended());

		// restart brings up a new MIDlet on the same stored data, and the inbox, sent list and
		// avatar must all come back.
		phone.restart();
		assertEquals("MainCanvas", phone.current().getClass().getName());
		assertEquals("0000000Bob1", phone.app("avatar").toString());
		Object received = Phone.call(phone.app("inbox"), "get", 0);
		assertEquals("Hello", Phone.field(received, "text"));
		assertEquals("+441111", Phone.field(received, "recipient"));
		assertEquals("0000000Ann1", Phone.field(received, "avatarCode"));
		Object sent = Phone.call(phone.app("sent"), "get", 0);
		assertEquals("Hi", Phone.field(sent, "text"));
		assertEquals("+441111,...", Phone.field(sent, "recipient"));
		assertEquals("+442222", ((String[]) Phone.field(sent, "recipients"))[1]);
		// The main screen's bubble shows the latest message.
		assertEquals("Hello", Phone.call(phone.app("mainScreen"), "getText"));
	}

	@Test
	public void aSenderWithACommaIsKeptAcrossARestart() throws Exception {
		phone = Phone.withNickname("Bob");
		// A sender containing a comma must stay a single recipient after restart, even though
		// recipient lists are shown with commas.
		phone.text("Shop,Ltd", "HelloQgggggAnn1");
		phone.restart();
		Object received = Phone.call(phone.app("inbox"), "get", 0);
		assertEquals("Shop,Ltd", Phone.field(received, "recipient"));
		assertEquals(1, ((String[]) Phone.field(received, "recipients")).length);
	}

	@Test
	public void clearEmptiesWhatIsWritten() throws Exception {
		phone = Phone.withNickname("Bob");
		phone.press(Phone.FIRE);
		phone.enter("Hi");
		phone.command("okCommand");
		// Menu, one DOWN and FIRE picks Clear: the canvas leaves input mode and the editor text is
		// emptied.
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		assertEquals(false, Phone.field(phone.current(), "inputMode"));
		assertEquals("", Phone.call(phone.app("messageEditor"), "getString"));
		// With nothing written, Share only says so.
		phone.press(Phone.LEFT_SOFT, Phone.FIRE, Phone.FIRE);
		assertEquals(phone.app("shareUnavailableText"), Phone.field(phone.current(), "dialogText"));
	}

	@Test
	public void pauseStopsListeningAndResumeListensAgain() throws Exception {
		phone = Phone.withNickname("Bob");
		// While paused, a datagram sent to the app's port is not stored. The sleep gives it time
		// to arrive if the app were still listening.
		phone.pause();
		phone.send("text", "+441111", "LostQgggggAnn1".getBytes("UTF-8"));
		Thread.sleep(500);
		assertEquals(0, Phone.call(phone.app("inbox"), "size"));
		// After resume, the same kind of message is received and stored.
		phone.resume();
		assertEquals("MainCanvas", phone.current().getClass().getName());
		phone.text("+441111", "HelloQgggggAnn1");
		assertEquals(1, Phone.call(phone.app("inbox"), "size"));
	}
}
