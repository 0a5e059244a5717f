/*
 * Shows one stored or received message at a time, with its avatar, a two-line header and
 * scrollable text, and turns menu commands into screen changes. receiveMessage decodes incoming
 * text, puts it at the head of the inbox, saves state, plays an alert and switches to screen 7.
 * receiveRaw takes avatar payloads instead. openMessage and the LEFT/RIGHT keys go through
 * showMessage, which rebuilds currentMessage and textBuffer, and paint reads both. The newMessage
 * and replyPending flags, together with the current list's index, decide which soft-key command
 * buildMenu installs.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class ChatCanvas extends ConfigMenuCanvas implements CommandListener
{
    /**
     * Name shown in the lower header line. receiveMessage sets it from the sender and showMessage
     * sets it from the message's recipient field.
     */
    private String senderName = "";

    /**
     * Set when a received message switches straight to this screen. While the index is 0 it makes
     * reply the soft key, and LEFT or RIGHT clears it.
     */
    private boolean newMessage = false;

    /**
     * Set by the view command from the new-message dialog. While the index is 0 it makes dismiss
     * the soft key.
     */
    private boolean replyPending = false;

    /**
     * Holds the body of the shown message. It is resized, refilled and repositioned every time a
     * message is shown.
     */
    private TextBuffer textBuffer;

    /**
     * Avatar of the shown message. While it is null, paint draws nothing, and reply, forward, new
     * message and back reset it to null.
     */
    private Avatar currentMessage;

    /**
     * Either the inbox or the sent list. openMessage or receiveMessage chooses it, and it is used
     * by the LEFT/RIGHT keys, delete and back.
     */
    private CyclicList currentList;

    /** The last alert's player, closed when the next alert plays. */
    private static Player alertPlayer;

    public ChatCanvas()
    {
        super();

        this.setCommandListener(this);

        this.textBuffer = new TextBuffer(null);

        headerFont = AppState.smallFont();

        this.currentMessage = null;

        // This works while currentList is still null because both flags are false, so the index
        // checks in buildMenu are skipped by short-circuit evaluation.
        buildMenu(0);
    }

    /**
     * Builds the options menu; code 0 adds the reply command.
     *
     * @param code
     */
    public void buildMenu(int code)
    {
        TreeCommand t = new TreeCommand(AppState.menuCommand.getLabel(), Command.ITEM, 1);

        // Only code 0, the inbox, gets a reply entry; the sent list does not.
        if (code == 0)
        {
            t.addItem(AppState.replyCommand);
        }

        t.addItem(AppState.forwardCommand);
        t.addItem(AppState.deleteCommand);
        t.addItem(AppState.inboxCommand);
        t.addItem(AppState.sentCommand);
        t.addItem(AppState.newMessageCommand);
        t.addItem(AppState.inviteCommand);
        t.addItem(AppState.helpMenu);
        t.addItem(AppState.exitCommand);

        // Soft-key choice, first match wins: a new message at index 0 gives reply, a pending view
        // at index 0 gives dismiss, and otherwise code 0 gives inbox and any other code gives
        // sent. For example, code 1 with both flags false installs the sent command.
        if (newMessage && currentList.getIndex() == 0)
        {
            super.setMenus(t, AppState.replyCommand);
        }
        else if (replyPending && currentList.getIndex() == 0)
        {
            super.setMenus(t, AppState.dismissCommand);
        }
        else if (code == 0)
        {
            super.setMenus(t, AppState.inboxCommand);
        }
        else
        {
            super.setMenus(t, AppState.sentCommand);
        }
    }

    /**
     *
     * <tt>Canvas</tt> UI Implementation.
     *
     */
    public void paint(Graphics g)
    {
        if (currentMessage == null)
        {
            return;
        }

        // A check character of 1 means the message can be drawn in full. Any other value falls
        // through to a dialog that shows the raw text instead.
        if ("1".equals("" + currentMessage.getCheckChar()))
        {
            currentMessage.paintBackground(g);

            textBuffer.paint(g);

            currentMessage.paintAt(g, 100, 212);

            g.setFont(headerFont);

            // Works on copies so that the truncation below changes only what is drawn, not the
            // avatar's tail or the field.
            String tail = new String(currentMessage.tail);
            String senderName = new String(this.senderName);

            // When the text is wider than half the screen, it is cut one character at a time from
            // the end, with "..." added, until it fits under half the screen width. Slicing at the
            // original length never reaches into the appended "...", because that index is still
            // within the original text.
            if (headerFont.stringWidth(tail) > AppState.screenWidth / 2)
            {
                for (int charIdx = tail.length(); charIdx >= 0; charIdx--)
                {
                    tail = tail.substring(0, charIdx) + "...";

                    if (headerFont.stringWidth(tail) < AppState.screenWidth / 2)
                    {
                        break;
                    }
                }
            }

            if (headerFont.stringWidth(senderName) > AppState.screenWidth / 2)
            {
                for (int charIdx = senderName.length(); charIdx >= 0; charIdx--)
                {
                    senderName = senderName.substring(0, charIdx) + "...";

                    if (headerFont.stringWidth(senderName) < AppState.screenWidth / 2)
                    {
                        break;
                    }
                }
            }

            // Each header line sits in a box this tall. The tail is drawn two boxes above the base
            // line and the sender one box above it, both right-aligned at mid-screen.
            int boxHeight = (headerFont.getHeight() + AppState.scaleHeight(15));

            // Black shadow first, then white text one pixel up and left.
            for (int tmp = 0; tmp < 2; tmp++)
            {
                if (tmp == 0)
                {
                    g.setColor(0, 0, 0);
                }
                else
                {
                    g.setColor(255, 255, 255);
                }

                // Base y is the screen height minus half a font height minus scaleHeight(23). The
                // text is centred in its box by (boxHeight - fontHeight) / 2, and the second pass
                // shifts it 1 pixel up and left.
                g.drawString(tail, (AppState.screenWidth / 2) - tmp, (AppState.screenHeight - (headerFont.getHeight() >> 1) - AppState.scaleHeight(23))
                        - (boxHeight * 2) + ((boxHeight - headerFont.getHeight()) / 2) - tmp, Graphics.TOP
                        | Graphics.RIGHT);

                g.drawString(senderName, (AppState.screenWidth / 2) - tmp, (AppState.screenHeight - (headerFont.getHeight() >> 1) - AppState.scaleHeight(23))
                        - boxHeight + ((boxHeight - headerFont.getHeight()) / 2) - tmp, Graphics.TOP
                        | Graphics.RIGHT);
            }
        }
        else
        {
            // This path uses the global avatar's background, not the background of the message's
            // own avatar.
            AppState.avatar.paintBackground(g);

            this.setDialogText(currentMessage.tail + " has sent you a Sample Chat " + currentMessage.getCheckChar()
                    + ".0 message, and it cannot be displayed." + " The text is as follows:" + " \""
                    + this.textBuffer.getText() + "\"");
            drawDialog(g);

            // The flag is cleared after drawing, so the dialog is rebuilt and drawn again on every
            // paint while this message is current.
            this.dialogVisible = false;
        }

        // The superclass paint runs last, on top of the message content.
        super.paint(g);
    }

    /**
     *
     * <tt>CommandListener</tt> UI Implementation.
     *
     */
    public void commandAction(Command c, Displayable d)
    {
        if (c == AppState.dismissCommand)
        {
            // Returns to whichever screen AppState.currentScreen records.
            AppState.display.setCurrent(AppState.currentScreen);
        }
        else if (c == AppState.viewCommand)
        {
            // The menu is rebuilt so that dismiss becomes the soft key while the inbox index is 0.
            this.replyPending = true;
            this.buildMenu(0);
        }
        else if (c == AppState.replyCommand)
        {
            this.currentMessage = null;
            // Prefills the send form with the current sender before switching to screen 6.
            AppState.sendToFriendsForm.fillFields(this.senderName);
            AppState.mainScreen.hideInput();
            AppState.showScreen(6);
        }
        else if (c == AppState.forwardCommand)
        {
            // Copies the text into both the main screen input and the editor.
            AppState.mainScreen.showInput(this.textBuffer.getText());

            AppState.messageEditor.clearText();
            AppState.messageEditor.setString(this.textBuffer.getText());

            // The code must be read before currentMessage is set to null two lines below, or this
            // would fail with a NullPointerException.
            AppState.avatar.setDigits(this.currentMessage.code);

            this.currentMessage = null;

            AppState.showScreen(6);
        }
        else if (c == AppState.newMessageCommand)
        {
            this.currentMessage = null;

            AppState.sendToFriendsForm.fillFields("");
            AppState.mainScreen.hideInput();

            AppState.showScreen(6);
        }
        else if (c == AppState.deleteCommand)
        {
            // The confirmation is offered only when the list has at least one message.
            if (currentList.size() > 0)
            {
                AppState.showMessage(AppState.deleteConfirmText, false, AppState.confirmDeleteCommand, AppState.cancelCommand);
            }
        }
        else if (c == AppState.confirmDeleteCommand)
        {
            // Checked again because the list may have changed since the dialog was shown.
            if (currentList.size() > 0)
            {
                // After removal, the previous position is selected, or 0 when the first message
                // was removed. For example, deleting index 3 leaves index 2 selected.
                int currentIndex = currentList.getIndex();

                currentList.removeCurrent();

                if (currentIndex > 0)
                {
                    currentList.setIndex(currentIndex - 1);
                }
                else
                {
                    currentList.setIndex(0);
                }

                // The deletion is persisted before returning to the list screen.
                GameMidlet.instance.saveState();
            }

            // Screen 9 is the inbox list and screen 10 the sent list, matching the inbox and sent
            // commands below.
            AppState.showScreen(currentList == AppState.inbox ? 9 : 10);
        }
        else if (c == AppState.inboxCommand)
        {
            AppState.showScreen(9);
        }
        else if (c == AppState.sentCommand)
        {
            AppState.showScreen(10);
        }
        else if (c == AppState.exitCommand)
        {
            GameMidlet.exit();
        }
        else if (c == AppState.backCommand)
        {
            this.currentMessage = null;

            if (currentList == AppState.inbox)
            {
                AppState.showScreen(9);
            }
            else
            {
                AppState.showScreen(10);
            }
        }
        else if (c == AppState.inviteCommand)
        {
            AppState.showScreen(11);
        }
        else if (c == AppState.helpCommand)
        {
            AppState.showMessage("IMPORTANT: In order to receive Sample Chat messages automatically you'll have" + " to set the following setting before using Sample Chat:"
                    + " Application Manager - Sample Chat - Suite Settings - Application auto-start:" + " Always allowed");
        }
        else if (c == AppState.aboutCommand)
        {
            AppState.showMessage(AppState.noticeText, false, AppState.continueCommand, null);
        }
    }

    /**
     * Handles navigation: UP and DOWN scroll the text, LEFT and RIGHT step
     * through the messages of the current list.
     */
    public void onSelect(int gameAction, int keyCode)
    {
        switch (gameAction)
        {
        case LEFT:
            // Moving to another message drops the reply or dismiss soft key and rebuilds the menu
            // with code 0.
            if (this.newMessage || this.replyPending)
            {
                this.newMessage = false;
                this.replyPending = false;

                this.buildMenu(0);
            }

            // LEFT steps with next() and RIGHT with previous(). Both then show whatever current()
            // returns, which assumes the list holds only Message2 objects.
            currentList.next();

            Message2 next = (Message2) currentList.current();
            showMessage(next);

            repaint();

            break;
        case RIGHT:
            if (this.newMessage || this.replyPending)
            {
                this.newMessage = false;
                this.replyPending = false;

                this.buildMenu(0);
            }

            currentList.previous();

            Message2 last = (Message2) currentList.current();
            showMessage(last);

            repaint();

            break;
        case UP:
            // UP scrolls back by one scroll step and DOWN scrolls forward by the same step.
            this.textBuffer.scrollBack(this.textBuffer.getScrollStep());

            repaint();

            break;
        case DOWN:
            this.textBuffer.scrollBy(false, this.textBuffer.getScrollStep());

            repaint();

            break;
        default:
            break;
        }
    }

    /**
     * <p>
     * Receives an encoded message. Messages starting with
     * <code>Qad</code> are passed on as ads; others are decoded,
     * stored in the inbox and announced.
     * </p>
     *
     * @param encryptedMessage
     * @param sender
     */
    public void receiveMessage(String encryptedMessage, String sender)
    {
        // Stays empty when rebuilding the avatar code fails, and the message is then stored with
        // an empty code.
        String codeStr = "";

        String c = "Q";

        // The ad format is "Qad", then an id, "Q", the text, "Q" and two code characters. For
        // example, "QadABCQhelloQ1z" yields id "ABC", text "hello" and code "1z". Any missing
        // separator ends the method silently.
        if (encryptedMessage.startsWith(c + "ad"))
        {
            String rem = encryptedMessage.substring(3, encryptedMessage.length());

            int sep = rem.indexOf(c.charAt(0));
            if (sep < 0)
            {
                return;
            }

            String chatId = rem.substring(0, sep);

            rem = rem.substring(sep + 1, rem.length());

            sep = rem.indexOf(c.charAt(0));
            if (sep < 0)
            {
                return;
            }

            String message = rem.substring(0, sep);

            rem = rem.substring(sep + 1, rem.length());

            // Fewer than two characters after the second separator drops the ad.
            if (rem.length() < 2)
            {
                return;
            }

            String code = rem.substring(0, 2);

            char[] charBuffer = new char[(chatId + message).length()];
            (chatId + message).getChars(0, (chatId + message).length(), charBuffer, 0);

            int mdDigits = 160;
            int upperDigits = 160;
            int lowerDigits = 160;

            for (int charIdx = 1; charIdx < charBuffer.length; charIdx++)
            {
                if (charBuffer[charIdx] <= 'z' && charBuffer[charIdx] >= 'a')
                {
                    mdDigits--;
                }
                else if (charBuffer[charIdx] <= 'Z' && charBuffer[charIdx] >= 'A')
                {
                    upperDigits--;
                }
                else
                {
                    lowerDigits--;
                }
            }

            char[] codeBuffer = new char[2];

            code.getChars(0, 2, codeBuffer, 0);

            // Both code characters must be 0-9 or a-z, otherwise the ad is not shown.
            if (!isCodeDigit(codeBuffer[0]) || !isCodeDigit(codeBuffer[1]))
            {
                return;
            }

            int rebuiltCode = 0;

            // Two base-36 digits.
            if (codeBuffer[0] <= 'z' && codeBuffer[0] >= 'a')
            {
                rebuiltCode = ((codeBuffer[0] - 'a') + 10) * 36;
            }
            else
            {
                rebuiltCode = Integer.parseInt(codeBuffer[0] + "") * 36;
            }

            if (codeBuffer[1] <= 'z' && codeBuffer[1] >= 'a')
            {
                rebuiltCode += ((codeBuffer[1] - 'a') + 10);
            }
            else
            {
                rebuiltCode += Integer.parseInt(codeBuffer[1] + "");
            }

            AppState.adHandler.showAd(chatId, message);
        }
        else
        {
            // For ordinary messages, the part after the last "Q" holds the avatar code digits. A
            // message without any "Q" is ignored.
            int nameStart = encryptedMessage.lastIndexOf(c.charAt(0));

            if (nameStart > -1)
            {
                try
                {
                    String codeNumbersStr = encryptedMessage.substring(nameStart + 1, encryptedMessage.length());

                    codeStr = Avatar.rebuildCode(codeNumbersStr);
                }
                catch (Exception e)
                {
                    // Failures are shown as a dialog, and processing continues with codeStr left
                    // as it was.
                    AppState.showMessage(e.toString());
                }

                try
                {
                    encryptedMessage = encryptedMessage.substring(0, nameStart);
                }
                catch (Exception e)
                {
                    AppState.showMessage(e.toString());
                }

                // A second field before the code, also separated by "Q", is dropped too. For
                // example, "hiQxQ123" gives code digits "123" and escaped text "hi".
                nameStart = encryptedMessage.lastIndexOf(c.charAt(0));

                if (nameStart > -1)
                {
                    encryptedMessage = encryptedMessage.substring(0, nameStart);
                }

                String decryptedMessage = AppState.unescapeSpecial(encryptedMessage);

                // Text that is empty after unescaping creates no message.
                if (decryptedMessage.length() == 0)
                {
                    return;
                }

                Message2 m = new Message2(decryptedMessage, sender, codeStr);

                // Newest first: inserting at 0 and selecting 0 makes the index-0 checks in
                // buildMenu apply to this message.
                AppState.inbox.insert(m, 0);
                AppState.inbox.setIndex(0);

                // The message is saved before it is displayed.
                GameMidlet.instance.saveState();

                currentMessage = new Avatar(codeStr);

                textBuffer.setSize(AppState.textWidth, AppState.lineHeight);
                textBuffer.setText(decryptedMessage);
                textBuffer.setPosition(AppState.marginSmall, AppState.topMargin);

                currentList = AppState.inbox;

                this.senderName = sender;

                ChatCanvas.playAlert();

                // While the user is composing, the screen does not switch. A dialog with view and
                // dismiss appears instead, and newMessage stays unset.
                if (AppState.currentScreen == AppState.messageEditor || AppState.currentScreen == AppState.sendToFriendsForm)
                {
                    AppState.showMessage(AppState.newMessageText + currentMessage.tail, false, AppState.viewCommand, AppState.dismissCommand);

                    return;
                }

                // With the index at 0, this makes reply the soft key.
                this.newMessage = true;

                this.buildMenu(0);

                AppState.showScreen(7);

                // Checked after the insert. The 95th message brings the almost-full warning, and
                // 100 or more the full warning.
                if (AppState.inbox.size() >= 100)
                {
                    AppState.showMessage(AppState.inboxFullText);
                }
                else if (AppState.inbox.size() >= 95)
                {
                    AppState.showMessage(AppState.inboxAlmostFullText);
                }
            }
        }
    }

    /**
     * Receives a raw avatar message. The text must end in
     * <code>1</code>; it is read as UTF-8 and, failing that check,
     * in the platform encoding.
     *
     * @param b
     * @param address
     */
    public void receiveRaw(byte[] b, String address)
    {
        // Null or empty payloads are rejected with the invalid-avatar message.
        if (b == null || b.length == 0)
        {
            AppState.showMessage(AppState.invalidAvatarText);

            return;
        }

        boolean decoded = false;
        String msg;

        try
        {
            // UTF-8 is tried first. If that encoding is unsupported, the platform default is used.
            msg = new String(b, "UTF-8");

            decoded = true;
        }
        catch (UnsupportedEncodingException usee)
        {
            msg = new String(b);
        }

        // A valid payload ends with the character "1". An empty string can never pass.
        String checksum = msg.length() > 0 ? msg.substring(msg.length() - 1) : "";

        if (!checksum.equals("1"))
        {
            // If UTF-8 decoded but failed the check, the bytes are decoded again in the platform
            // encoding and checked once more.
            if (decoded == true)
            {
                msg = new String(b);

                checksum = msg.length() > 0 ? msg.substring(msg.length() - 1) : "";
            }

            if (!checksum.equals("1"))
            {
                // On rejection, both decodings are shown side by side.
                AppState.showMessage(AppState.invalidAvatarText + " " + msg + " <-> " + new String(b));

                return;
            }
        }

        // The payload replaces the global avatar. It is saved, and the screen switches to the
        // editor screen 6.
        AppState.avatar = new Avatar(msg);

        AppState.avatar.resetCursor();

        ChatCanvas.playAlert();

        GameMidlet.instance.saveState();

        AppState.showScreen(6);

        AppState.showMessage(AppState.avatarReceivedText + AppState.avatar.tail + "!");
    }

    /**
     * Shows a stored message.
     *
     * @param m
     * @param whichInt
     *            0 for the inbox, otherwise the outbox.
     */
    public void openMessage(Message2 m, int whichInt)
    {
        if (m == null)
        {
            return;
        }

        // 0 selects the inbox and any other value the sent list.
        if (whichInt == 0)
        {
            currentList = AppState.inbox;
        }
        else
        {
            currentList = AppState.sent;
        }

        // The menu is built after the list is chosen, so that its index checks and reply entry
        // match that list.
        this.buildMenu(whichInt);

        showMessage(m);
    }

    /**
     * Accepts lowercase base-36 digits only; uppercase letters are rejected.
     */
    private static boolean isCodeDigit(char ch)
    {
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z');
    }

    private void showMessage(Message2 m)
    {
        this.currentMessage = null;
        // A fresh avatar is built from the stored code each time.
        this.currentMessage = new Avatar(m.avatarCode);

        this.textBuffer.setSize(AppState.textWidth, AppState.lineHeight);
        this.textBuffer.setText(m.text);
        this.textBuffer.setPosition(AppState.marginSmall, AppState.topMargin);

        // The recipient field holds the sender for received messages, because receiveMessage
        // passes the sender as the contact.
        this.senderName = m.recipient;

        AppState.showScreen(7);
    }

    /**
     * Vibrates and plays the alert sound.
     */
    public static void playAlert()
    {
        // Vibrates for 1000 milliseconds before the sound, so the vibration still happens if
        // playback fails.
        AppState.display.vibrate(1000);

        try
        {
            // A new player is made on each call. The previous one is closed and replaced, so only
            // one player is held at a time.
            Player p = Manager.createPlayer(GameMidlet.instance.getClass().getResourceAsStream("/alert.mid"), "audio/midi");
            if (alertPlayer != null)
            {
                alertPlayer.close();
            }
            alertPlayer = p;
            p.realize();

            // Volume is unmuted and set to the maximum level of 100, but only if the player offers
            // a volume control.
            VolumeControl c = (VolumeControl) (p.getControl("VolumeControl"));
            if (c != null)
            {
                c.setMute(false);
                c.setLevel(100);
            }

            // The player must be realized before its controls are requested, and prefetched before
            // it starts. Any exception is swallowed, so a missing resource leaves only the
            // vibration.
            p.prefetch();
            p.start();
        }
        catch (Exception e)
        {
        }
    }
}
