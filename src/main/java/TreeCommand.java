import javax.microedition.lcdui.Command;

/**
 * A Command that contains a linked list of further
 * Command's, regardless of the type of container set
 * in the super-class Command.
 */
public class TreeCommand extends Command {

	/**
	 * The list's current index is the selected child.
	 */
	private CyclicList items = new CyclicList();

	/**
	 * Creates a new TreeCommand object.
	 */
	public TreeCommand(String label, int commandType,
		int priority) {
		super(label, commandType, priority);
	} // public TreeCommand(String label, int commandType,

	// int priority)

	/**
		Adds a new TreeCommand to the submenu.
	 */
	public void addItem(TreeCommand item) {
		// Every add moves the selection back to the first child.
		items.add(item);
		items.setIndex(0);
	} // public void addItem(TreeCommand item)

	/**
	 * Gets a submenu item by index.
	 */
	public TreeCommand getItem(int index) {
		return (TreeCommand) items.get(index);
	} // public TreeCommand getItem(int index)

	/**
	 * Returns a reference to the currently selected
	 * menu item.
	 */
	public TreeCommand getSelectedItem() {
		return (TreeCommand) items.current();
	} // public TreeCommand getSelectedItem()

	/**
	 * Gets the index of the selected child item.
	 */
	public int getSelectedIndex() {
		return items.getIndex();
	} // public int getSelectedIndex()

	/**
	 * Gets the size attribute of the TreeCommand object
	 *
	 * @return The size value
	 */
	public int size() {
		return items.size();
	} // public int size()

	/**
	 * Returns true if the child item at position index is
	 * selected.
	 */
	public boolean isSelected(int index) {
		return items.getIndex() == index;
	} // public boolean isSelected(int index)

	/**
	 * Moves the selection to the next child item.
	 */
	public void selectNext() {
		items.next();
	} // public void selectNext()

	/**
	 * Moves the selection to the previous child item.
	 */
	public void selectPrevious() {
		items.previous();
	} // public void selectPrevious()

	/**
	 * Updates contents based on the status of child items.
	 */
	public void refresh() {
		// The selection is reset here and in every descendant, so the whole tree returns to its
		// first items.
		items.setIndex(0);
		for (int i = 0; i < items.size(); i++)
			getItem(i).refresh();
	} // public void refresh()
} // public class TreeCommand extends Command
