import java.util.Vector;

/**
 * A list with a current index. next() and previous() wrap round, and a removal keeps the index
 * inside the list.
 */
public class CyclicList {

	/**
	 * The elements. GameMidlet's loadState replaces this Vector with the stored one.
	 */
	public Vector items;

	private int index;

	public CyclicList() {
		this(new Vector());
	} // public CyclicList()

	/**
	 * Wraps the given Vector, so changes through the list show in it.
	 */
	public CyclicList(Vector items) {
		this.items = items;
	} // public CyclicList(Vector items)

	public void add(Object o) {
		items.addElement(o);
	} // public void add(Object o)

	public void insert(Object o, int i) {
		items.insertElementAt(o, i);
	} // public void insert(Object o, int i)

	public void removeAt(int i) {
		items.removeElementAt(i);
		// The index stays on the last element when the removal leaves it past the end.
		if (index >= items.size())
			index = Math.max(items.size() - 1, 0);
	} // public void removeAt(int i)

	public void removeCurrent() {
		removeAt(index);
	} // public void removeCurrent()

	public Object get(int i) {
		return items.elementAt(i);
	} // public Object get(int i)

	public int size() {
		return items.size();
	} // public int size()

	public Object current() {
		return items.elementAt(index);
	} // public Object current()

	/**
	 * Moves to the next element; from the last one to the first.
	 */
	public void next() {
		if (items.size() > 0)
			index = (index + 1) % items.size();
	} // public void next()

	/**
	 * Moves to the previous element; from the first one to the last.
	 */
	public void previous() {
		if (items.size() > 0)
			index = (index + items.size() - 1) % items.size();
	} // public void previous()

	public int getIndex() {
		return index;
	} // public int getIndex()

	public void setIndex(int index) {
		this.index = index;
	} // public void setIndex(int index)

	public void swap(int i, int j) {
		Object o = items.elementAt(i);
		items.setElementAt(items.elementAt(j), i);
		items.setElementAt(o, j);
	} // public void swap(int i, int j)

	/**
	 * @return the sender and the text of the newest message (item 0), or two nulls when the list
	 *         is empty.
	 */
	public String[] latestMessage() {
		if (items.size() == 0)
			return new String[2];
		Message2 m = (Message2) items.elementAt(0);
		return new String[] { m.recipient, m.text };
	} // public String[] latestMessage()
} // public class CyclicList
