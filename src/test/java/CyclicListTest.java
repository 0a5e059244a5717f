/*
 * Checks CyclicList's wrap-round stepping, how a removal pulls the current index back inside the
 * list, and latestMessage reading the element at index 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class CyclicListTest {

	private static CyclicList of(String... items) {
		CyclicList list = new CyclicList();
		for (int i = 0; i < items.length; i++)
			list.add(items[i]);
		return list;
	}

	@Test
	public void nextAndPreviousWrapRound() {
		// A new list starts at index 0, so previous gives (0 + 3 - 1) % 3 = 2, "c", and next gives
		// (2 + 1) % 3 = 0, "a".
		CyclicList list = of("a", "b", "c");
		list.previous();
		assertEquals("c", list.current());
		list.next();
		assertEquals("a", list.current());
	}

	@Test
	public void removalKeepsTheIndexInsideTheList() {
		CyclicList list = of("a", "b", "c");
		// Removing "c" at index 2 leaves size 2, so the index drops to 1, "b"; after removing "a"
		// it drops to 0; after the last removal max(-1, 0) keeps it at 0.
		list.setIndex(2);
		list.removeCurrent();
		assertEquals("b", list.current());
		list.removeAt(0);
		list.removeCurrent();
		assertEquals(0, list.size());
		assertEquals(0, list.getIndex());
	}

	@Test
	public void latestMessageIsTheFirstOnesSenderAndText() {
		CyclicList list = new CyclicList(new Vector());
		// An empty list gives an array of two nulls.
		assertArrayEquals(new String[2], list.latestMessage());
		list.add(new Message2("old", "+441111", "0000000Ann1"));
		// Inserting at 0 makes this message the newest, so its second constructor argument and
		// then its text come back.
		list.insert(new Message2("new", "+442222", "0000000Cy1"), 0);
		assertArrayEquals(new String[] { "+442222", "new" }, list.latestMessage());
	}
}
