/*
 * Round-trips values through ObjectSerializer using in-memory streams, and checks that a record
 * cut short and a value of no stored type both raise IOException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ObjectSerializerTest {

	private static byte[] write(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectSerializer.writeObject(o, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	private static Object read(byte[] data) throws IOException {
		return ObjectSerializer.readObject(new DataInputStream(new ByteArrayInputStream(data)));
	}

	@Test
	public void storedMessagesComeBackAsTheyWere() throws IOException {
		Vector inbox = new Vector();
		// With a Vector of numbers, the read-back message has recipient "+441111,..." while
		// recipients keeps both numbers.
		inbox.addElement(new Message2("Hello", new Vector(Arrays.asList("+441111", "+442222")), "0000000Bob1"));
		// A null and a String inside the Vector exercise the null and string tags within a vector.
		inbox.addElement(null);
		inbox.addElement("3");
		Message2 sent = (Message2) inbox.elementAt(0);

		Vector back = (Vector) read(write(inbox));
		Message2 m = (Message2) back.elementAt(0);
		assertEquals("Hello", m.text);
		assertEquals("+441111,...", m.recipient);
		assertEquals(Arrays.asList("+441111", "+442222"), Arrays.asList(m.recipients));
		assertEquals("0000000Bob1", m.avatarCode);
		// The time round-trips as milliseconds, so formatTime gives the same text.
		assertEquals(sent.time.getTime(), m.time.getTime());
		assertEquals(sent.formatTime(), m.formatTime());
		assertNull(back.elementAt(1));
		assertEquals("3", back.elementAt(2));
	}

	@Test
	public void aTruncatedRecordFailsToLoad() throws IOException {
		byte[] data = write(new Message2("Hello", "+441111", "0000000Bob1"));
		try {
			// Dropping the last 3 bytes makes the read run out of data, which DataInputStream
			// reports as an IOException.
			read(Arrays.copyOf(data, data.length - 3));
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void whatCannotBeStoredIsRefused() {
		try {
			// An Integer matches none of the stored types, so writeObject throws.
			write(Integer.valueOf(3));
			fail();
		} catch (IOException expected) {
		}
	}
}
