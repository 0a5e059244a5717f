/*
 * Lets the user edit the shared avatar layer by layer and send the result by SMS. Opening the
 * submenu snapshots the avatar code and moves the cursor to the first menu row's layer. UP and
 * DOWN cycle through the rows, each of which selects one layer index, while LEFT and RIGHT step
 * that layer's digit. Sending or cancelling returns to screen 6, and the snapshot is restored
 * unless the send succeeds.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AvatarMenu extends ConfigMenuCanvas implements CommandListener {

	/**
	 * Code captured by openSubmenu; parse restores it after a cancel or a failed send, discarding
	 * edits.
	 */
	private String savedCode;
	/**
	 * Each value is a layer index passed to Avatar.setCursor, listed in menu row order: row 0
	 * holds STEP_MID, which is 5, so layer 5 is edited first.
	 */
	private CyclicList options;
	private Image menuImage = AppState.loadImage("/avatar_menu.png");
	private Image arrowsImage = AppState.loadImage("/arrows.png");

	public AvatarMenu() {
		setCommandListener(this);
		setMenus(AppState.sendCommand, AppState.cancelCommand);
		options = new CyclicList();
		options.add(new Integer(Avatar.STEP_MID));
		options.add(new Integer(Avatar.STEP_FIRST));
		options.add(new Integer(Avatar.STEP_UP));
		options.add(new Integer(Avatar.STEP_DOWN));
		options.add(new Integer(Avatar.STEP_END));
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == AppState.sendCommand) {
			SmsService sender = new SmsService();
			// The message is the prefix "Qav" followed by the avatar's full current code,
			// including tail and check character.
			if (sender.sendSms("+447700900000", "Qav" + AppState.avatar.toString()))
			{
				// The stored code is updated only after the send succeeds, and the state is then
				// saved.
				AppState.avatar.code = AppState.avatar.toString();
				GameMidlet.instance.saveState();
			}
			else
				AppState.avatar.parse(savedCode);
		} else
			if (command == AppState.cancelCommand)
				AppState.avatar.parse(savedCode);
		AppState.showScreen(6);
	}

	public void openSubmenu() {
		savedCode = AppState.avatar.toString();
		AppState.avatar.setCursor(Avatar.STEP_MID);
		options.setIndex(0);
	}

	public void closeSubmenu() {
		// STEP_LAST is 4, so the cursor is left on layer 4.
		AppState.avatar.setCursor(Avatar.STEP_LAST);
	}

	public void onSelect(int gameAction, int keyCode) {
		switch (gameAction) {
		case UP:
			this.options.previous();
			AppState.avatar.setCursor(((Integer) options.current()).intValue());
			repaint();
			break;
		case LEFT:
			AppState.avatar.decrement();
			repaint();
			break;
		case RIGHT:
			AppState.avatar.increment();
			repaint();
			break;
		case DOWN:
			this.options.next();
			AppState.avatar.setCursor(((Integer) options.current()).intValue());
			repaint();
			break;
		case FIRE:
			commandAction(AppState.sendCommand, this);
			break;
		default:
			break;
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
		super.paint(g);
		if (AppState.avatar == null)
			return;
		// Draw Avatar so it doesn't overlap the menu items
		int avatarx = (2 * (AppState.screenWidth - AppState.avatar.getFrameWidth()) / 3);
		int avatary = (AppState.screenHeight - AppState.avatar.getFrameHeight()) / 2
			+ AppState.avatar.getFrameHeight();
		AppState.avatar.paintAt(g, avatarx, avatary);
		// Draw menu background
		int menux = 0;
		int menuy = (AppState.screenHeight - menuImage.getHeight()) / 2;
		int y = menuy;
		int hstep = 15;
		// Row height and first-row offset are tuned per screen width; any other width keeps 15 and
		// no offset.
		if (AppState.screenWidth == 128) {
			hstep = 15;
			y += 5;
		}
		if (AppState.screenWidth == 176 || AppState.screenWidth == 208) {
			hstep = 19;
			y += 7;
		}
		if (AppState.screenWidth == 240) {
			hstep = 28;
			y += 8;
		}
		if (AppState.screenWidth == 320) {
			hstep = 43;
			y += 10;
		}

		// Draw Selection box
		for (int i = 0; i < options.size(); i++) {
			// y advances one row per option before the selected one and ends at that row's top,
			// where the arrows are also drawn.
			if (i == options.getIndex()) {
				g.setColor(0xFF9FCBED);
				g.fillRect(menux + 5, y, menuImage.getWidth() - 10, hstep);
				break;
			} else
				y += hstep;
		}
		// Draw menu
		g.drawImage(menuImage, menux, menuy, Graphics.TOP
			| Graphics.LEFT);
		g.drawImage(arrowsImage, menux, y + hstep / 2,
			Graphics.LEFT | Graphics.VCENTER);
	}
}
