import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The soft keys, menus and dialogs of the canvases, and the main screen's keys.
 */
public class MenuIT {

	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = Phone.withNickname("Bob");
	}

	@After
	public void end() throws Exception {
		phone.close();
	}

	private Object canvas(String field) throws Exception {
		return Phone.field(phone.current(), field);
	}

	@Test
	public void leftSoftKeyOpensTheMenuAndItsSubmenusAndFiresAnItem() throws Exception {
		// Share, Clear, Inbox, Sent, Avatar, Invite, Info; UP wraps from the first to the last.
		phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
		assertEquals(phone.app("helpMenu"), canvas("openMenu"));
		phone.press(Phone.LEFT_SOFT);
		assertNull(canvas("openMenu"));
		assertEquals(true, canvas("dialogVisible"));
		assertEquals(phone.app("helpText"), canvas("dialogText"));
		assertEquals(phone.app("dismissCommand"), canvas("dialogLeft"));
		phone.press(Phone.LEFT_SOFT);
		assertEquals(false, canvas("dialogVisible"));
		assertEquals("MainCanvas", phone.current().getClass().getName());
	}

	@Test
	public void rightSoftKeyClosesTheMenu() throws Exception {
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.RIGHT_SOFT);
		assertNull(canvas("openMenu"));
		assertEquals("MainCanvas", phone.current().getClass().getName());
	}

	@Test
	public void aboutShowsItsTextAndClosesByItself() throws Exception {
		phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals(true, canvas("dialogVisible"));
		assertEquals("Sample Chat 1.0\nChat messages and avatars by SMS.", canvas("dialogText"));
		Phone.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Boolean.FALSE.equals(canvas("dialogVisible"));
			}
		});
	}

	@Test
	public void leftAndRightChangeTheFocusedLayerOfTheAvatar() throws Exception {
		// DOWN moves the focus from the menu slot to layer 4, a second DOWN to layer 0.
		phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT);
		assertEquals("0000200Bob1", phone.app("avatar").toString());
		phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals("0000e00Bob1", phone.app("avatar").toString());
		phone.press(Phone.DOWN, Phone.LEFT);
		assertEquals("b000e00Bob1", phone.app("avatar").toString());
		// UP returns to layer 4, then to the menu slot, where FIRE opens the message editor.
		phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(phone.app("messageEditor"), phone.current());
	}
}
