import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What is sent by SMS, and what becomes of an SMS received.
 */
public class SmsIT {

	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = Phone.withNickname("Bob");
		// Throws away whatever was sent while starting. The tests rely on each sent() call
		// returning only the SMS sent since the previous call.
		Phone.sent();
	}

	@After
	public void end() throws Exception {
		// JUnit runs this after every test, whether it passed or failed.
		phone.close();
	}

	/**
	 * FIRE on the menu slot opens the message editor; OK puts the text into the bubble.
	 */
	private void write(String text) throws Exception {
		phone.press(Phone.FIRE);
		phone.enter(text);
		phone.command("okCommand");
	}

	/**
	 * Menu > Share > the given item: 0 to friends, 1 via the server, 2 to the server.
	 */
	private void share(int item) throws Exception {
		// The left soft key opens the menu and FIRE enters Share, whose list starts on item 0.
		// Each DOWN moves one item, so share(2) presses DOWN twice before choosing.
		phone.press(Phone.LEFT_SOFT, Phone.FIRE);
		for (int i = 0; i < item; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
	}

	/**
	 * Fills the form's fields in order, skipping item 0, so numbers[0] goes to item 1. An empty
	 * string leaves a field blank. The current screen must be a Form with at least numbers.length
	 * + 1 items.
	 */
	private void numbers(String... numbers) {
		Form form = (Form) phone.current();
		for (int i = 0; i < numbers.length; i++)
			((TextField) form.get(i + 1)).setString(numbers[i]);
	}

	/**
	 * Reads a named field of the screen now shown, such as the canvas's dialog text or a soft-key
	 * command.
	 */
	private Object canvas(String field) throws Exception {
		return Phone.field(phone.current(), field);
	}

	@Test
	public void messageSentToFriendsReachesEachOnceAndReadsTheSameThere() throws Exception {
		// The text mixes case, digits and symbols, and the test expects it back unchanged after
		// the encoded body is received.
		write("Quiz: $5 @ Gate?");
		assertEquals("Quiz: $5 @ Gate?", Phone.call(phone.app("mainScreen"), "getText"));
		share(0);
		// Four fields hold a duplicate and an empty one, so two distinct numbers remain and each
		// gets one SMS.
		numbers("+441111", "+442222", "+441111", "");
		phone.command("sendToFriendsCommand");

		List<String> sms = Phone.sent();
		assertEquals(2, sms.size());
		// Both SMS carry the same encoded body after their address prefix, and that body must fit
		// in one 160-character SMS.
		assertTrue(sms.get(0).startsWith("sms://+441111:5000: /quiz: /S5 /a /iate?Q"));
		String text = sms.get(0).substring("sms://+441111:5000: ".length());
		assertEquals("sms://+442222:5000: " + text, sms.get(1));
		assertTrue(text.length() <= 160);
		// The sent list keeps one entry for the whole send: recipient shows the first number
		// followed by ",...", and recipients holds both numbers.
		Object kept = Phone.call(phone.app("sent"), "get", 0);
		assertEquals("+441111,...", Phone.field(kept, "recipient"));
		assertEquals(2, ((String[]) Phone.field(kept, "recipients")).length);
		assertEquals("Quiz: $5 @ Gate?", Phone.field(kept, "text"));

		// Feeding the body back from +441111 checks that decoding restores the text and stores the
		// sender as recipient. It also checks that the avatar code carried in the body is this
		// phone's own.
		phone.text("+441111", text);
		Object received = Phone.call(phone.app("inbox"), "get", 0);
		assertEquals("Quiz: $5 @ Gate?", Phone.field(received, "text"));
		assertEquals("+441111", Phone.field(received, "recipient"));
		assertEquals(phone.app("avatar").toString(), Phone.field(received, "avatarCode"));
		// A received message opens the chat screen, with Reply on the right soft key.
		assertEquals(phone.app("chatScreen"), phone.current());
		assertEquals("+441111", canvas("senderName"));
		assertEquals(phone.app("replyCommand"), canvas("rightCommand"));
	}

	@Test
	public void nothingIsSentWithoutANumber() throws Exception {
		write("Hi");
		share(0);
		// No number was entered, so nothing is sent and the friends form stays open.
		phone.command("sendToFriendsCommand");
		assertEquals(0, Phone.sent().size());
		assertEquals(phone.app("sendToFriendsForm"), phone.current());
	}

	@Test
	public void shareWithNothingWrittenShowsANotice() throws Exception {
		// Share with an empty bubble opens no form; the main canvas shows a dialog instead.
		share(0);
		assertEquals("MainCanvas", phone.current().getClass().getName());
		assertEquals(phone.app("shareUnavailableText"), canvas("dialogText"));
		assertEquals(true, canvas("dialogVisible"));
	}

	@Test
	public void messageViaTheServerCarriesItsRecipients() throws Exception {
		write("Hi");
		// Item 1 sends one SMS to the server, and its body ends with the packed recipients after
		// the last Q.
		share(1);
		numbers("+442222", "+441111");
		phone.command("sendViaServerCommand");
		List<String> sms = Phone.sent();
		assertEquals(1, sms.size());
		String text = sms.get(0).substring((Phone.SERVER + ":5000: ").length());
		assertTrue(sms.get(0).startsWith(Phone.SERVER + ":5000: QmpHiQ"));
		// The recipients, sorted and front-coded ("+44" shared), packed four bits a character.
		String packed = text.substring(text.lastIndexOf('Q') + 1);
		// Loads AppState through the MIDlet's own class loader to call its public static decode.
		// It passes a width of 4 bits for all 64 positions, so the packed part can be compared as
		// readable characters.
		Class<?> app = phone.app("avatar").getClass().getClassLoader().loadClass("AppState");
		byte[] widths = new byte[64];
		java.util.Arrays.fill(widths, (byte) 4);
		// The expected decoding is the sorted, front-coded list, not the two plain numbers.
		assertEquals("+441111y22222z", app.getMethod("decode", String.class, char[].class, byte[].class)
				.invoke(null, packed, app.getField("base16Chars").get(null), widths));
		// The SMS carries the packed form, but the sent list keeps both numbers as entered.
		assertEquals(2, ((String[]) Phone.field(Phone.call(phone.app("sent"), "get", 0), "recipients")).length);
		// A prefix of more than 16 shared characters is written as 16, and the rest follows.
		java.util.Vector<String> longer = new java.util.Vector<String>(java.util.Arrays.asList("+44111122223333445", "+44111122223333444"));
		// The two numbers share 17 leading characters, one more than the limit of 16. So the
		// second entry records 16, and the 17th character "4" is written out again with the "5"
		// that differs.
		assertEquals("+44111122223333444yz45z", app.getMethod("compressStrings", java.util.Vector.class).invoke(null, longer));
	}

	@Test
	public void messageToTheServerCarriesTheTextAndTheAvatar() throws Exception {
		write("Hi");
		// Item 2 sends at once without a number form: one SMS to the server.
		share(2);
		List<String> sms = Phone.sent();
		assertEquals(1, sms.size());
		assertTrue(sms.get(0).startsWith(Phone.SERVER + ":5000: HiQ"));
		// The body ends with the end of Bob's avatar code. Messages to the server are not added to
		// the sent list.
		assertTrue(sms.get(0).endsWith("Bob1"));
		assertEquals(0, Phone.call(phone.app("sent"), "size"));
	}

	@Test
	public void invitationGoesToEachNumberAndIsNotKept() throws Exception {
		// Two UPs from the menu's first item reach Invite.
		phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(phone.app("inviteForm"), phone.current());
		numbers("+441111", "+442222");
		phone.command("inviteCommand");
		List<String> sms = Phone.sent();
		assertEquals(2, sms.size());
		// Each number gets a plain-language invitation that names the nickname, and invitations
		// are not added to the sent list.
		assertEquals("sms://+441111:5000: Your friend Bob invites you to Sample Chat. Get it on your phone and chat by SMS!", sms.get(0));
		assertEquals(0, Phone.call(phone.app("sent"), "size"));
		// A nickname of seven characters or more is left out.
		phone.app("avatar").getClass().getField("tail").set(phone.app("avatar"), "Bartholomew");
		phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.FIRE);
		phone.command("inviteCommand");
		assertTrue(Phone.sent().get(0).endsWith(": A friend invites you to Sample Chat. Get it on your phone and chat by SMS!"));
	}

	@Test
	public void avatarEditorSendsTheEditedAvatarAndCancelUndoesIt() throws Exception {
		// Menu > Avatar > Edit: the editor starts on layer 5.
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		assertEquals(phone.app("avatarMenu"), phone.current());
		// RIGHT, DOWN, RIGHT changes two layer digits of the avatar code.
		phone.press(Phone.RIGHT, Phone.DOWN, Phone.RIGHT);
		assertEquals("0001010Bob1", phone.app("avatar").toString());
		// LEFT_SOFT saves: the new code goes to the server in one SMS and is stored in the
		// avatar's code field.
		phone.press(Phone.LEFT_SOFT);
		assertEquals("[" + Phone.SERVER + ":5000: Qav0001010Bob1]", Phone.sent().toString());
		assertEquals("MainCanvas", phone.current().getClass().getName());
		assertEquals("0001010Bob1", Phone.field(phone.app("avatar"), "code"));

		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.RIGHT);
		// This time RIGHT_SOFT cancels after one change, so the saved code stays and nothing is
		// sent.
		phone.press(Phone.RIGHT_SOFT);
		assertEquals("0001010Bob1", phone.app("avatar").toString());
		assertEquals(0, Phone.sent().size());
	}

	@Test
	public void messageArrivingWhileWritingShowsADialogInstead() throws Exception {
		// FIRE opens the message editor, so the SMS arrives while the user is writing.
		phone.press(Phone.FIRE);
		phone.text("+443333", "HelloQgggggAnn1");
		// The app still records the editor as the screen to return to. Meanwhile the chat screen's
		// dialog names Ann, the nickname at the end of the body.
		assertEquals(phone.app("messageEditor"), phone.app("currentScreen"));
		assertEquals(phone.app("chatScreen"), phone.current());
		assertEquals("New message from Ann", canvas("dialogText"));
		// View shows the message with the return to the editor on the right soft key.
		phone.press(Phone.LEFT_SOFT);
		assertEquals(phone.app("dismissCommand"), canvas("rightCommand"));
		// Dismiss returns to the editor that was open.
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(phone.app("messageEditor"), phone.current());
	}

	@Test
	public void textWithoutQIsIgnored() throws Exception {
		// A body with no Q is not stored and changes no screen.
		phone.text("+443333", "Hello");
		assertEquals(0, Phone.call(phone.app("inbox"), "size"));
		assertEquals("MainCanvas", phone.current().getClass().getName());
	}

	@Test
	public void inboxWarnsWhenAlmostFullAndWhenFull() throws Exception {
		// One message plus 93 copies makes 94, so the next arrival brings the count to 95 and
		// shows the almost-full notice.
		phone.text("+443333", "HelloQgggggAnn1");
		Object inbox = phone.app("inbox");
		for (int i = 1; i < 94; i++)
			Phone.call(inbox, "add", Phone.call(inbox, "get", 0));
		phone.text("+443333", "HelloQgggggAnn1");
		assertEquals(95, Phone.call(inbox, "size"));
		assertEquals(phone.app("inboxAlmostFullText"), canvas("dialogText"));
		// Four more copies make 99, so the next arrival shows the full notice.
		for (int i = 95; i < 99; i++)
			Phone.call(inbox, "add", Phone.call(inbox, "get", 0));
		phone.text("+443333", "HelloQgggggAnn1");
		assertEquals(phone.app("inboxFullText"), canvas("dialogText"));
	}

	@Test
	public void avatarReceivedBecomesTheUsersOwnUnlessItIsInvalid() throws Exception {
		// A binary SMS from the server replaces the user's avatar with the code it carries and
		// greets the nickname inside it.
		phone.sms("binary", Phone.SERVER, "0123456Zed1".getBytes("UTF-8"));
		assertEquals("0123456Zed1", phone.app("avatar").toString());
		assertEquals("MainCanvas", phone.current().getClass().getName());
		assertEquals("You have a new avatar, Zed!", canvas("dialogText"));

		// This code is rejected: the old avatar stays, and the dialog quotes the rejected code
		// after the invalid-avatar text.
		phone.sms("binary", Phone.SERVER, "6543210Max2".getBytes("UTF-8"));
		assertEquals("0123456Zed1", phone.app("avatar").toString());
		assertTrue(((String) canvas("dialogText")).startsWith(phone.app("invalidAvatarText") + " 6543210Max2"));

		// A layer digit outside the digit set is taken as 0, and the avatar is kept.
		phone.sms("binary", Phone.SERVER, "01X3456Zed1".getBytes("UTF-8"));
		assertEquals("0103456Zed1", phone.app("avatar").toString());
		assertEquals("You have a new avatar, Zed!", canvas("dialogText"));
	}

	@Test
	public void adIsKeptAndShownAndAMalformedOneDropped() throws Exception {
		// A server SMS starting with Qad carries a URL and a text, both separated by Q. The ad is
		// added to both ad lists and shown in a dialog.
		phone.text(Phone.SERVER, "Qadhttp://ads.example/7QTwo for oneQ1z");
		assertEquals("[http://ads.example/7]", Phone.field(phone.app("adUrls"), "items").toString());
		assertEquals("[Two for one]", Phone.field(phone.app("adTexts"), "items").toString());
		assertEquals(0, phone.app("adIndex"));
		assertEquals("Two for one", canvas("dialogText"));

		// After both of these, adTexts still holds one entry and neither message reaches the
		// inbox.
		phone.text(Phone.SERVER, "Qadhttp://ads.example/8QHalf priceQ1");
		phone.text(Phone.SERVER, "Qadhttp://ads.example/9QHalf priceQ!z");
		assertEquals(1, Phone.call(phone.app("adTexts"), "size"));
		assertEquals(0, Phone.call(phone.app("inbox"), "size"));
	}
}
