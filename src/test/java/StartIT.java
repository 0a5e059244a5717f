import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

public class StartIT {

	private Phone phone;

	@After
	public void end() throws Exception {
		phone.close();
	}

	@Test
	public void firstRunAsksForTheNicknameThenShowsTheMainScreen() throws Exception {
		phone = Phone.firstRun();
		assertTrue(phone.current() instanceof TextBox);
		assertEquals("Nickname", ((TextBox) phone.current()).getTitle());
		phone.enter("Bob");
		phone.command("okCommand");
		assertEquals("MainCanvas", phone.current().getClass().getName());
		assertEquals("Bob", Phone.field(phone.app("avatar"), "tail"));
	}
}
