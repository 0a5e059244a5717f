import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen Canvas that draws its own soft keys. The left soft key opens the left
 * TreeCommand as a menu, or fires it when it has no children; the right one fires the right
 * command. A dialog takes both soft keys for its own two commands. Every other key goes to
 * onSelect.
 */
public abstract class ConfigMenuCanvas extends Canvas {

	/**
	 * Key codes of the left and right soft keys.
	 */
	private static final int LEFT_SOFT_KEY = -6, RIGHT_SOFT_KEY = -7;

	/**
	 * An auto-dismissed dialog closes after this many milliseconds.
	 */
	private static final long DISMISS_DELAY = 3000;

	private static Timer timer;

	protected boolean dialogVisible;

	protected Font headerFont = AppState.boldFont();

	private TreeCommand leftMenu;

	private Command rightCommand;

	private CommandListener listener;

	/**
	 * The open menu or submenu; null while no menu is open.
	 */
	private TreeCommand openMenu;

	private String dialogText = "";

	private TreeCommand dialogLeft;

	private TreeCommand dialogRight;

	private TimerTask dismissTask;

	public ConfigMenuCanvas() {
		setFullScreenMode(true);
	}

	public void setMenus(TreeCommand left, Command right) {
		leftMenu = left;
		rightCommand = right;
		repaint();
	}

	/**
	 * The listener gets the soft keys' commands, the menu items chosen and the dialogs' commands.
	 */
	public void setCommandListener(CommandListener l) {
		listener = l;
	}

	/**
	 * Shows a dialog over the screen. An auto-dismissed one closes by itself after a few seconds;
	 * the caller does not wait for that.
	 */
	public void showDialog(String text, boolean autoDismiss, TreeCommand left, TreeCommand right) {
		setDialogText(text);
		dialogLeft = left;
		dialogRight = right;
		openMenu = null;
		dialogVisible = true;
		if (dismissTask != null)
			dismissTask.cancel();
		dismissTask = null;
		if (autoDismiss) {
			if (timer == null)
				timer = new Timer();
			dismissTask = new TimerTask() {
				public void run() {
					dialogVisible = false;
					repaint();
				}
			};
			timer.schedule(dismissTask, DISMISS_DELAY);
		}
		repaint();
	}

	public void setDialogText(String text) {
		dialogText = text;
	}

	/**
	 * Draws the dialog's text in a box, and its commands on the soft keys.
	 */
	public void drawDialog(Graphics g) {
		g.setFont(headerFont);
		int margin = AppState.scaleWidth(8);
		int lineHeight = headerFont.getHeight();
		Vector lines = wrap(dialogText, AppState.screenWidth - 4 * margin);
		int height = lines.size() * lineHeight + 2 * margin;
		int top = Math.max((AppState.screenHeight - height) / 2, 0);
		g.setColor(0xFFFFFF);
		g.fillRoundRect(margin, top, AppState.screenWidth - 2 * margin, height, margin, margin);
		g.setColor(0x9FCBED);
		g.drawRoundRect(margin, top, AppState.screenWidth - 2 * margin, height, margin, margin);
		g.setColor(0);
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String) lines.elementAt(i), 2 * margin, top + margin + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		drawSoftKeys(g, dialogLeft, dialogRight);
	}

	/**
	 * Draws the soft-key labels and the open menu, or the dialog while it is shown. Subclasses
	 * call it last, over their own drawing.
	 */
	protected void paint(Graphics g) {
		if (dialogVisible) {
			drawDialog(g);
			return;
		}
		g.setFont(headerFont);
		if (openMenu == null) {
			drawSoftKeys(g, leftMenu, rightCommand);
			return;
		}
		int lineHeight = headerFont.getHeight() + 2;
		int width = 0;
		for (int i = 0; i < openMenu.size(); i++)
			width = Math.max(width, headerFont.stringWidth(openMenu.getItem(i).getLabel() + " >"));
		width += 8;
		int top = AppState.screenHeight - lineHeight * (openMenu.size() + 1) - 4;
		g.setColor(0xFFFFFF);
		g.fillRect(0, top, width, lineHeight * openMenu.size() + 4);
		g.setColor(0);
		g.drawRect(0, top, width, lineHeight * openMenu.size() + 4);
		for (int i = 0; i < openMenu.size(); i++) {
			TreeCommand item = openMenu.getItem(i);
			int y = top + 2 + i * lineHeight;
			if (openMenu.isSelected(i)) {
				g.setColor(0x9FCBED);
				g.fillRect(1, y, width - 1, lineHeight);
			}
			g.setColor(0);
			// An item with children opens a submenu.
			g.drawString(item.getLabel() + (item.size() > 0 ? " >" : ""), 4, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		drawSoftKeys(g, AppState.selectCommand, AppState.cancelCommand);
	}

	private void drawSoftKeys(Graphics g, Command left, Command right) {
		int y = AppState.screenHeight - 1;
		if (left != null)
			drawLabel(g, left.getLabel(), 1, y, Graphics.BOTTOM | Graphics.LEFT);
		if (right != null)
			drawLabel(g, right.getLabel(), AppState.screenWidth - 1, y, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawLabel(Graphics g, String label, int x, int y, int anchor) {
		int width = headerFont.stringWidth(label) + 4;
		int left = (anchor & Graphics.RIGHT) != 0 ? x - width : x;
		g.setColor(0xFFFFFF);
		g.fillRect(left, y - headerFont.getHeight(), width, headerFont.getHeight());
		g.setColor(0);
		g.drawString(label, left + 2, y, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Breaks the text into lines no wider than width, at spaces where it can.
	 */
	private Vector wrap(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = start + 1;
			int lastSpace = -1;
			while (end < text.length() && text.charAt(end) != '\n'
					&& headerFont.substringWidth(text, start, end + 1 - start) <= width) {
				if (text.charAt(end) == ' ')
					lastSpace = end;
				end++;
			}
			if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start)
				end = lastSpace;
			lines.addElement(text.substring(start, end));
			start = end;
			if (start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\n'))
				start++;
		}
		return lines;
	}

	protected void keyPressed(int keyCode) {
		int action = (keyCode == LEFT_SOFT_KEY || keyCode == RIGHT_SOFT_KEY) ? 0 : getGameAction(keyCode);
		if (dialogVisible) {
			if (keyCode == LEFT_SOFT_KEY)
				closeDialog(dialogLeft);
			else if (keyCode == RIGHT_SOFT_KEY)
				closeDialog(dialogRight);
		} else if (openMenu != null) {
			if (keyCode == RIGHT_SOFT_KEY)
				openMenu = null;
			else if (keyCode == LEFT_SOFT_KEY || action == FIRE)
				select(openMenu.getSelectedItem());
			else if (action == UP)
				openMenu.selectPrevious();
			else if (action == DOWN)
				openMenu.selectNext();
		} else if (keyCode == LEFT_SOFT_KEY) {
			select(leftMenu);
		} else if (keyCode == RIGHT_SOFT_KEY) {
			fire(rightCommand);
		} else {
			onSelect(action, keyCode);
		}
		repaint();
	}

	/**
	 * An item with children opens as a menu; any other closes the menu and goes to the listener.
	 */
	private void select(TreeCommand item) {
		if (item != null && item.size() > 0) {
			item.refresh();
			openMenu = item;
		} else {
			openMenu = null;
			fire(item);
		}
	}

	private void closeDialog(Command c) {
		dialogVisible = false;
		if (dismissTask != null)
			dismissTask.cancel();
		fire(c);
	}

	private void fire(Command c) {
		if (c != null && listener != null)
			listener.commandAction(c, this);
	}

	/**
	 * Takes the keys that no menu or dialog takes.
	 * 
	 * @param gameAction
	 *          the key's game action, such as UP or FIRE
	 * @param keyCode
	 *          the key's code
	 */
	public abstract void onSelect(int gameAction, int keyCode);
}
