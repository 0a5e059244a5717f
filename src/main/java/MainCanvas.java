/*
 * Drives the main screen: it draws the avatar, a toolbox strip with three highlightable slots and
 * a one-line text area, and routes menu commands to other screens through AppState.showScreen.
 * Focus lives in two flags, menuActive and selected; onSelect moves focus between menu, latest
 * message and avatar, and paint reads the same flags to choose highlights. inputMode switches the
 * text area between the latest inbox message beside an icon and composed text at full width;
 * showInput and hideInput toggle it, and the three share commands proceed only while it is set.
 * openSubmenu fills labels from the inbox, and hideInput, select on the message and the UP key
 * read labels afterwards, so it has to run first.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main screen. Focus is on the menu button (menuActive), on the latest message (selected),
 * or, when neither is set, on the avatar itself.
 */
public class MainCanvas extends ConfigMenuCanvas implements CommandListener {
    private TextBuffer textBuffer;
    private TreeCommand avatarSubmenu;
    private TreeCommand nicknameItem;
    private TreeCommand editAvatarItem;
    private TreeCommand shareMenu;
    private boolean menuActive;
    private boolean inputMode;
    private boolean selected;
    /**
     * The images are static and each constructor call loads them again, so every instance shares
     * the most recently loaded ones.
     */
    private static Image toolboxImage;
    private static Image arrowsImage;
    private static Image iconImage;
    public TreeCommand mainMenu;
    /**
     * Set by openSubmenu from the latest inbox message: index 0 is passed to replyTo and gates the
     * UP move to the message, index 1 is the text shown.
     */
    public String[] labels;

    public MainCanvas() {
        // Builds the menu tree: the main menu holds the share submenu with its three send
        // commands, reset, inbox, sent, the avatar submenu with edit and nickname, invite and
        // help.
        avatarSubmenu = new TreeCommand(StringTable.getString(32), 8, 1);
        nicknameItem = new TreeCommand(StringTable.getString(13), 8, 1);
        editAvatarItem = new TreeCommand(StringTable.getString(73), 8, 1);
        shareMenu = new TreeCommand(StringTable.getString(81), 8, 1);
        setCommandListener(this);
        shareMenu.addItem(AppState.sendToFriendsCommand);
        shareMenu.addItem(AppState.sendViaServerCommand);
        shareMenu.addItem(AppState.sendToServerCommand);
        avatarSubmenu.addItem(editAvatarItem);
        avatarSubmenu.addItem(nicknameItem);
        toolboxImage = AppState.loadImage("/toolbox.png");
        arrowsImage = AppState.loadImage("/arrows.png");
        mainMenu = new TreeCommand(AppState.menuCommand.getLabel(), 8, 1);
        mainMenu.addItem(shareMenu);
        mainMenu.addItem(AppState.resetCommand);
        mainMenu.addItem(AppState.inboxCommand);
        mainMenu.addItem(AppState.sentCommand);
        mainMenu.addItem(avatarSubmenu);
        mainMenu.addItem(AppState.inviteCommand);
        mainMenu.addItem(AppState.helpMenu);
        iconImage = AppState.loadImage(AppState.adImagePath);
        setMenus(mainMenu, AppState.exitCommand);
        textBuffer = new TextBuffer(this);
        textBuffer.setSize(AppState.textWidth, AppState.lineHeight);
        menuActive = true;
        inputMode = false;
        selected = false;
    }

    public void commandAction(Command c, Displayable d) {
        // Each share command opens its send screen only while text is being composed; otherwise
        // focus goes back to the menu and AppState.shareUnavailableText is shown.
        if (c == AppState.sendToFriendsCommand) {
            if (inputMode) {
                AppState.showScreen(4);
            } else {
                menuActive = true;
                AppState.showMessage(AppState.shareUnavailableText, false, AppState.dismissCommand, null);
            }
        } else if (c == AppState.sendViaServerCommand) {
            if (inputMode) {
                AppState.showScreen(5);
            } else {
                menuActive = true;
                AppState.showMessage(AppState.shareUnavailableText, false, AppState.dismissCommand, null);
            }
        } else if (c == AppState.sendToServerCommand) {
            if (inputMode) {
                // The payload is the escaped composed text, a "Q" separator, the avatar's export
                // code and a trailing "1", the same layout SendForm builds.
                String str = "" + AppState.escapeSpecial(AppState.mainScreen.getText()) + "Q" + Avatar.exportCode(AppState.avatar) + "1";
                SmsService sms = new SmsService();
                sms.sendSmsTracked("+447700900000", str, AppState.sendListener, null);
            } else {
                menuActive = true;
                AppState.showMessage(AppState.shareUnavailableText, false, AppState.dismissCommand, null);
            }
        } else if (c == AppState.selectCommand) {
            // The two checks are independent: menu focus opens screen 2, message focus replies to
            // labels[0], and with avatar focus select does nothing here.
            if (menuActive) {
                AppState.showScreen(2);
            }
            if (selected) {
                AppState.replyTo(labels[0]);
            }
        } else if (c == AppState.inboxCommand) {
            AppState.showScreen(9);
        } else if (c == AppState.sentCommand) {
            AppState.showScreen(10);
        } else if (c == AppState.helpCommand) {
            AppState.showMessage(AppState.helpText, false, AppState.dismissCommand, null);
        } else if (c == AppState.exitCommand) {
            GameMidlet.exit();
        } else if (c == AppState.inviteCommand) {
            AppState.showScreen(11);
        } else if (c == AppState.resetCommand) {
            // Reset clears the send form's numbers and leaves input mode so the latest message is
            // shown again, then switches to screen 6.
            AppState.sendToFriendsForm.fillFields("");
            AppState.mainScreen.hideInput();
            AppState.showScreen(6);
        } else if (c == AppState.aboutCommand) {
            AppState.showMessage(StringTable.getString(46));
        } else if (c == editAvatarItem) {
            AppState.showScreen(8);
        } else if (c == nicknameItem) {
            AppState.showScreen(12);
        }
    }

    public void onSelect(int gameAction, int keyCode) {
        switch (gameAction) {
        case FIRE:
            if (menuActive || selected) {
                commandAction(AppState.selectCommand, this);
            } else {
                // On the avatar FIRE steps the avatar forward, as RIGHT does.
                AppState.avatar.increment();
                repaint();
            }
            break;
        case UP:
            if (!selected) {
                // Focus moves from the menu to the message only when one exists and no input is in
                // progress. Otherwise the avatar moves up, and focus returns to the menu when moveUp
                // reports false.
                if (menuActive && labels[0] != null && !inputMode) {
                    menuActive = false;
                    selected = true;
                } else if (!AppState.avatar.moveToEnd()) {
                    menuActive = true;
                }
            }
            repaint();
            break;
        case DOWN:
            // From the menu focus goes to the avatar, from the message back to the menu, and on the
            // avatar this moves down.
            if (menuActive) {
                menuActive = false;
            } else if (selected) {
                selected = false;
                menuActive = true;
            } else {
                AppState.avatar.moveToStart();
            }
            repaint();
            break;
        case LEFT:
            // The avatar moves only while it has focus; on the menu this key acts as select.
            if (!menuActive && !selected) {
                AppState.avatar.decrement();
            }
            if (menuActive) {
                commandAction(AppState.selectCommand, this);
            }
            repaint();
            break;
        case RIGHT:
            // Mirrors LEFT but steps the avatar forward with increment.
            if (!menuActive && !selected) {
                AppState.avatar.increment();
            }
            if (menuActive) {
                commandAction(AppState.selectCommand, this);
            }
            repaint();
            break;
        }
    }

    public void openSubmenu() {
        setFullScreenMode(true);
        // Fetched again on each call, so the screen shows the newest inbox entry every time it
        // opens.
        labels = AppState.inbox.latestMessage();
        if (!inputMode) {
            // In display mode the area is narrowed and shifted right by the icon width plus a
            // scaled 4-pixel gap; a 16-pixel icon with a 4-pixel gap starts the text 20 pixels
            // right of marginSmall and makes it 20 pixels narrower.
            textBuffer.setSize(AppState.textWidth - (iconImage.getWidth() + AppState.scaleWidth(4)), AppState.lineHeight);
            textBuffer.setPosition(AppState.marginSmall + (iconImage.getWidth() + AppState.scaleWidth(4)), AppState.topMargin);
            textBuffer.setText(labels[1]);
        }
        textBuffer.show();
        repaint();
    }

    public void closeSubmenu() {
        textBuffer.hide();
    }

    public void paint(Graphics g) {
        int onePc;
        if (AppState.avatar == null) {
            // Nothing is drawn until an avatar exists.
            return;
        }
        AppState.avatar.paintBackground(g);
        textBuffer.paint(g);
        if (!inputMode) {
            // Anchor 6 is LEFT|VCENTER, so the icon is centred vertically on a point one third of
            // a line below topMargin.
            g.drawImage(iconImage, AppState.marginSmall, AppState.topMargin + AppState.lineHeight / 3, 6);
        }
        if (selected) {
            g.setColor(0xFF);
            g.drawRect(AppState.marginSmall, AppState.topMargin, AppState.textWidth, AppState.lineHeight);
        }
        AppState.avatar.paintAt(g, 100, 212);
        // ty puts the toolbox above the bottom edge by its own height plus a scaled 20-pixel gap.
        int ty = (AppState.screenHeight - toolboxImage.getHeight()) - AppState.scaleHeight(20);
        // onePc is the toolbox height times 100/92, so each (n * onePc) / 100 below is about n/92
        // of that height; a 46-pixel image gives onePc 50, and the slots sit 6 pixels in, are 12
        // pixels square and start 3, 17 and 32 pixels below ty.
        onePc = ((100 * toolboxImage.getHeight()) / 92);
        // m is the arrow offset for the highlighted slot. It stays 0, and no arrow is drawn, when
        // focus is on the message or the avatar's cursor is neither 4 nor 0.
        int m = 0;
        // The top slot is highlighted for menu focus, the middle one when the avatar cursor is 4
        // and the bottom one when it is 0; any slot not highlighted is filled white.
        if (menuActive) {
            g.setColor(0x9FCBED);
            m = (6 * onePc) / 100;
        } else {
            g.setColor(0xFFFFFF);
        }
        g.fillRoundRect((13 * onePc) / 100, ty + ((7 * onePc) / 100), (25 * onePc) / 100, (25 * onePc) / 100, (9 * onePc) / 100, (9 * onePc) / 100);
        if (!selected && !menuActive && 4 == AppState.avatar.getCursor()) {
            g.setColor(0x9FCBED);
            m = (34 * onePc) / 100;
        } else {
            g.setColor(0xFFFFFF);
        }
        g.fillRoundRect((13 * onePc) / 100, ty + ((35 * onePc) / 100), (25 * onePc) / 100, (25 * onePc) / 100, (9 * onePc) / 100, (9 * onePc) / 100);
        if (!selected && !menuActive && 0 == AppState.avatar.getCursor()) {
            g.setColor(0x9FCBED);
            m = ((63 * onePc) / 100);
        } else {
            g.setColor(0xFFFFFF);
        }
        g.fillRoundRect((13 * onePc) / 100, ty + ((64 * onePc) / 100), (25 * onePc) / 100, (25 * onePc) / 100, (9 * onePc) / 100, (9 * onePc) / 100);
        // The toolbox image, anchored TOP|LEFT, is drawn after the filled slots so it lies over
        // them.
        g.drawImage(toolboxImage, 0, ty, 20);
        // With a small image m can round to 0 even while a slot is highlighted: a 15-pixel toolbox
        // gives onePc 16 and a menu offset of 96 / 100 = 0, so no arrow appears.
        if (m > 0) {
            g.drawImage(arrowsImage, 0, ty + m, 20);
        }
        g.setFont(AppState.smallFont());
        // Drawn last so the menu overlays the avatar and toolbox.
        super.paint(g);
    }

    public void showInput(String label) {
        // Switches to the full-width input layout at the left margin with label as its text; it
        // neither shows the buffer nor repaints.
        inputMode = true;
        textBuffer.setSize(AppState.textWidth, AppState.lineHeight);
        textBuffer.setText(label);
        textBuffer.setPosition(AppState.marginSmall, AppState.topMargin);
    }

    public String getText() {
        return textBuffer.getText();
    }

    public void hideInput() {
        // Returns to display mode: the composed text is cleared here and in
        // AppState.messageEditor, then the narrowed layout is restored with labels[1] shown, so
        // openSubmenu must already have set labels.
        inputMode = false;
        textBuffer.setSize(AppState.textWidth, AppState.lineHeight);
        textBuffer.setText("");
        textBuffer.setPosition(AppState.marginSmall, AppState.topMargin);
        AppState.messageEditor.clearText();
        textBuffer.setSize(AppState.textWidth - (iconImage.getWidth() + AppState.scaleWidth(4)), AppState.lineHeight);
        textBuffer.setPosition(AppState.marginSmall + (iconImage.getWidth() + AppState.scaleWidth(4)), AppState.topMargin);
        textBuffer.setText(labels[1]);
        textBuffer.show();
    }
}
