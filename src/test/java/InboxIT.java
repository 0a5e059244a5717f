/*
 * Drives the running MIDlet through Phone: before each test three texts arrive and the chat
 * screen's menu opens the inbox list, and the tests then choose entries, press keys and read the
 * MIDlet's private fields by reflection. Each test starts a fresh first run with no stored
 * records, and @After ends the MIDlet before the next test starts its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The inbox and sent lists, the chat screen that reads their messages, and replies.
 */
public class InboxIT {

	private Phone phone;

	@Before
	public void start() throws Exception {
		// withNickname deletes the record-store files first, so the inbox and sent lists start
		// empty in every test.
		phone = Phone.withNickname("Bob");
		// Three messages from Ann (avatar 0000000), Cy (1111111) and Di (2222222); Di's is the newest.
		phone.text("+441111", "oneQgggggAnn1");
		// Each text call returns only after the inbox size has changed and the listener waits
		// again, so the arrival order is fixed.
		phone.text("+442222", "twoQxkpihCy1");
		phone.text("+443333", "threeQ2oykiDi1");
		// The chat screen's menu: Reply, Forward, Delete, Inbox, ...
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
	}

	@After
	public void end() throws Exception {
		phone.close();
	}

	private Object chat(String field) throws Exception {
		// Phone.field also looks in superclasses, so fields that ConfigMenuCanvas declares, such
		// as dialogText and leftMenu, can be read from the chat screen.
		return Phone.field(phone.app("chatScreen"), field);
	}

	private String shownText() throws Exception {
		return (String) Phone.call(chat("textBuffer"), "getText");
	}

	/**
	 * Selects an entry and fires SELECT_COMMAND, as an implicit List does; ListScreen then sets
	 * the list's index to it and opens that message.
	 */
	private void open(int index) throws Exception {
		List list = (List) phone.current();
		list.setSelectedIndex(index, true);
		phone.display().commandAction(List.SELECT_COMMAND, list);
		phone.flush();
	}

	@Test
	public void inboxListsTheMessagesNewestFirstAndOpensTheChosenOne() throws Exception {
		List list = (List) phone.current();
		// Entries run newest first, so index 0 is the last sender and index 2 the first; each
		// label is the number, a space and the time.
		assertEquals(3, list.size());
		assertTrue(list.getString(0).startsWith("+443333 "));
		assertTrue(list.getString(2).startsWith("+441111 "));
		open(1);
		assertEquals(phone.app("chatScreen"), phone.current());
		assertEquals("two", shownText());
		assertEquals("+442222", chat("senderName"));
		assertEquals("1111111Cy1", Phone.field(chat("currentMessage"), "code"));
		// The inbox's index follows the entry that was chosen.
		assertEquals(1, Phone.call(phone.app("inbox"), "getIndex"));
	}

	@Test
	public void leftAndRightStepThroughTheMessagesAndWrapRound() throws Exception {
		// From index 2, one LEFT shows index 0, and two RIGHTs from there step to index 2 and then
		// index 1.
		open(2);
		phone.press(Phone.LEFT);
		assertEquals("three", shownText());
		phone.press(Phone.RIGHT, Phone.RIGHT);
		assertEquals("two", shownText());
	}

	@Test
	public void upAndDownScrollALongText() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 80; i++)
			text.append("line ").append(i).append(' ');
		phone.text("+445555", text.substring(0, text.length() / 2) + "QgggggFay1");
		phone.text("+444444", text + "QgggggEd1");
		Object buffer = chat("textBuffer");
		// Each DOWN raises the offset by one getScrollStep and each UP lowers it by one.
		assertEquals(4, Phone.field(buffer, "scrollOffset"));
		phone.press(Phone.DOWN, Phone.DOWN);
		int step = (Integer) Phone.call(buffer, "getScrollStep");
		assertEquals(4 + 2 * step, Phone.field(buffer, "scrollOffset"));
		phone.press(Phone.UP);
		assertEquals(4 + step, Phone.field(buffer, "scrollOffset"));
		// The next, shorter text starts at its top, not at the offset left by the longer one.
		for (int i = 0; i < 20; i++)
			phone.press(Phone.DOWN);
		phone.press(Phone.LEFT);
		assertEquals(true, Phone.call(buffer, "isScrollable"));
		assertEquals(4, Phone.field(buffer, "scrollOffset"));
	}

	@Test
	public void aCharacterWiderThanTheBubbleTakesALineOfItsOwn() throws Exception {
		Object widget = Phone.field(chat("textBuffer"), "bubbleBody");
		// At a width of 1 each character is wider than the bubble, so "ab" takes two lines and the
		// total height is two line steps.
		Phone.call(widget, "setText", "ab");
		Phone.call(widget, "setSize", 1, 100);
		Object layout = Phone.field(widget, "layout");
		assertEquals(2 * (Integer) Phone.call(layout, "getLineStep"), Phone.call(layout, "getTotalHeight"));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheShownMessage() throws Exception {
		open(1);
		// Menu: Reply, Forward, Delete, ...
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		// Delete shows a confirmation dialog first; its right soft key leaves all three messages
		// in place.
		assertEquals(phone.app("deleteConfirmText"), chat("dialogText"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, Phone.call(phone.app("inbox"), "size"));
		// This time the dialog's left soft key confirms, and the screen goes back to the inbox
		// list, now with two entries.
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
		assertEquals(phone.app("inboxScreen"), phone.current());
		assertEquals(2, ((List) phone.current()).size());
		assertEquals(0, Phone.call(phone.app("inbox"), "getIndex"));
		// restart saves the state in destroyApp and loads it again, so the removal and the order
		// of the two remaining messages must have been stored.
		phone.restart();
		assertEquals(2, Phone.call(phone.app("inbox"), "size"));
		assertEquals("three", Phone.field(Phone.call(phone.app("inbox"), "get", 0), "text"));
		assertEquals("one", Phone.field(Phone.call(phone.app("inbox"), "get", 1), "text"));
	}

	@Test
	public void replyPutsTheSenderIntoTheFormAndGoesBackToWrite() throws Exception {
		open(1);
		// Reply is the first menu item; the form's item 1 gets the sender's number.
		phone.press(Phone.LEFT_SOFT, Phone.FIRE);
		assertEquals("MainCanvas", phone.current().getClass().getName());
		assertEquals("+442222", ((TextField) ((Form) phone.app("sendToFriendsForm")).get(1)).getString());
	}

	@Test
	public void forwardTakesTheTextAndTheAvatarsLayers() throws Exception {
		open(1);
		// Forward is the second item; the text goes to both the main screen and the message
		// editor.
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		assertEquals("MainCanvas", phone.current().getClass().getName());
		assertEquals("two", Phone.call(phone.app("mainScreen"), "getText"));
		assertEquals("two", Phone.call(phone.app("messageEditor"), "getString"));
		assertEquals("1000100Bob1", phone.app("avatar").toString());
	}

	@Test
	public void fireOnTheLatestMessageOfTheMainScreenAnswersItsSender() throws Exception {
		// backCommand leaves the inbox for the main screen, where UP and FIRE answer the latest
		// message, the one from the newest sender.
		phone.command("backCommand");
		assertEquals("MainCanvas", phone.current().getClass().getName());
		phone.press(Phone.UP, Phone.FIRE);
		assertEquals(phone.app("messageEditor"), phone.current());
		assertEquals("+443333", ((TextField) ((Form) phone.app("sendToFriendsForm")).get(1)).getString());
	}

	@Test
	public void sentListShowsWhatWasSentAndOpensIt() throws Exception {
		phone.command("backCommand");
		phone.press(Phone.FIRE);
		phone.enter("Hi all");
		phone.command("okCommand");
		phone.press(Phone.LEFT_SOFT, Phone.FIRE, Phone.FIRE);
		((TextField) ((Form) phone.current()).get(1)).setString("+445555");
		((TextField) ((Form) phone.current()).get(2)).setString("+446666");
		phone.command("sendToFriendsCommand");
		// The notice that the message went out takes the soft keys until it closes.
		phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(phone.app("sentScreen"), phone.current());
		assertTrue(((List) phone.current()).getString(0).startsWith("+445555,... "));
		open(0);
		assertEquals("Hi all", shownText());
		// A sent message has no reply in its menu.
		assertEquals(phone.app("forwardCommand"), Phone.call(chat("leftMenu"), "getItem", 0));
		// Delete removes the sent message, not one of the inbox, and goes back to the sent list.
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
		assertEquals(phone.app("sentScreen"), phone.current());
		// Only the sent list shrinks; the inbox keeps its three messages.
		assertEquals(0, Phone.call(phone.app("sent"), "size"));
		assertEquals(3, Phone.call(phone.app("inbox"), "size"));
	}
}
