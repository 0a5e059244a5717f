import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/// This class holds various global state and configuration for the application.

public class AppState {
    /**
     * Read by the static block below when the class loads. Changing these later does not update
     * bodyHeight, lineHeight or the other final sizes computed from them.
     */
    public static int screenWidth = 208;
    public static int screenHeight = 208;

    // Command table
    public final static TreeCommand
    exitCommand = new TreeCommand(StringTable.getString(11), 7, 1),
    viewCommand = new TreeCommand(StringTable.getString(3), 2, 1),
    resetCommand = new TreeCommand(StringTable.getString(60), 8, 1),
    backCommand = new TreeCommand(StringTable.getString(63), 2, 1),
    cancelCommand = new TreeCommand(StringTable.getString(52), 3, 1),
    selectCommand = new TreeCommand(StringTable.getString(30), 8, 1),
    forwardCommand = new TreeCommand(StringTable.getString(10), 8, 1),
    okCommand = new TreeCommand(StringTable.getString(30), 8, 1),
    confirmDeleteCommand = new TreeCommand(StringTable.getString(30), 8, 1),
    warningLabel = new TreeCommand(StringTable.getString(78), 8, 1),
    dismissCommand = new TreeCommand(StringTable.getString(63), 2, 1),
    continueCommand = new TreeCommand(StringTable.getString(78), 8, 1),
    sendToFriendsCommand = new TreeCommand(StringTable.getString(49), 8, 1),
    sendViaServerCommand = new TreeCommand(StringTable.getString(23), 8, 1),
    sendToServerCommand = new TreeCommand(StringTable.getString(31), 8, 1),
    inviteCommand = new TreeCommand(StringTable.getString(16), 8, 1),
    menuCommand = new TreeCommand(StringTable.getString(25), 8, 1),
    inboxCommand = new TreeCommand(StringTable.getString(70), 8, 1),
    sentCommand = new TreeCommand(StringTable.getString(0), 8, 1),
    sendCommand = new TreeCommand(StringTable.getString(18), 8, 1),
    replyCommand = new TreeCommand(StringTable.getString(50), 8, 1),
    deleteCommand = new TreeCommand(StringTable.getString(79), 8, 1),
    newMessageCommand = new TreeCommand(StringTable.getString(26), 8, 1),
    helpMenu = new TreeCommand(StringTable.getString(17), 8, 1),
    aboutCommand = new TreeCommand(StringTable.getString(24), 8, 1),
    helpCommand = new TreeCommand(StringTable.getString(45), 8, 1);

    public static MessageEditor messageEditor;
    public static SendForm sendToFriendsForm;
    public static SendForm sendViaServerForm;
    public static MainCanvas mainScreen;
    public static AvatarMenu avatarMenu;
    public static ListScreen inboxScreen;
    public static ListScreen sentScreen;
    public static ChatCanvas chatScreen;
    public static SendForm inviteForm;
    public static MessageEditor nicknameEditor;

    /**
     * This property is only defined on devices that implement the PIM optional package (JSR 75),
     * so null means no PIM access.
     */
    public static final boolean pimSupported = (System.getProperty("microedition.pim.version") != null);
    public static String titleText;
    public static String menuText;
    public static String helpText;
    public static String noticeText;
    public static final String[] fillerTexts;
    public static final String avatarReceivedText;
    public static final String inboxAlmostFullText;
    public static final String inboxFullText;
    public static final String shareUnavailableText;
    public static final String deleteConfirmText;
    public static final String retryText;
    public static final String doneText;
    public static final String sendText;
    public static final String newMessageText;
    public static final String soundText;
    public static final String vibrateText;
    public static final String languageText;
    public static final String invalidAvatarText;
    public static final String creditsText;
    public static final String urlText;
    public static final String smsText;
    public static final String numberLabel;
    public static final String callText;
    public static final String exitText;
    public static final String backText;
    public static final int bodyHeight;
    public static final int lineHeight;
    public static final int footerY;
    public static final int textWidth;
    public static final int topMargin;
    public static final int marginSmall;
    public static String fontPath = "/ComeksBook.bmf";
    public static NavigationHistory adHandler;
    public static int adIndex;
    public static String smsPort;

    public static int pendingScreenId = -1;
    public static Displayable currentScreen;
    public static SmsService smsService;
    public static SendListener sendListener;
    public static Avatar avatar;
    public static Display display;
    public static String adImagePath = "/ad.png";

    public static CyclicList inbox;
    public static CyclicList sent;
    public static CyclicList adTexts;
    public static CyclicList adUrls;

    ///Output characters used by encode and decode, one per 6-bit value.
    private static char[] charTable;

    /**
     * 32 entries, so each index fits in 5 bits. encode and decode fall back to this set when given
     * null.
     */
    public final static char[] hexChars;

    /**
     * 16 entries, so each index fits in 4 bits. compressStrings writes a shared-prefix length k as
     * entry k - 1.
     */
    public final static char[] base16Chars;

    static {
        // With the default 208x208 screen: bodyHeight = 832 / 10 = 83, lineHeight = 104 - 10 = 94,
        // footerY = 195, textWidth = 208 - 21 = 187, topMargin = 7,
        // marginSmall = 8.
        bodyHeight = 4 * AppState.screenHeight / 10;
        lineHeight = AppState.screenHeight / 2 - scaleHeight(10);
        footerY = AppState.screenHeight - scaleHeight(13);
        textWidth = AppState.screenWidth - scaleWidth(18);
        topMargin = scaleHeight(7);
        marginSmall = scaleWidth(7);
        AppState.inbox = new CyclicList();
        AppState.sent = new CyclicList();
        AppState.adTexts = new CyclicList();
        AppState.adUrls = new CyclicList();
        // encode emits charTable[v] for each 6-bit value v, and decode looks the character back
        // up. Reordering the table breaks every string already encoded.
        AppState.charTable = new char[] { 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'M', 'N', 'O', 'P', '-', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '(', ')' };
        hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v' };
        base16Chars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '#', '*', 'x', 'y', 'z' };
        titleText = StringTable.getString(66);
        menuText = StringTable.getString(59);
        helpText = StringTable.getString(33);
        noticeText = StringTable.getString(76);
        fillerTexts = new String[] { "", StringTable.getString(62), StringTable.getString(4), StringTable.getString(77), StringTable.getString(69), StringTable.getString(69), StringTable.getString(69), StringTable.getString(69), "" };
        avatarReceivedText = StringTable.getString(40);
        inboxAlmostFullText = StringTable.getString(21);
        inboxFullText = StringTable.getString(38);
        shareUnavailableText = StringTable.getString(55);
        deleteConfirmText = StringTable.getString(42);
        retryText = StringTable.getString(43);
        doneText = StringTable.getString(64);
        sendText = StringTable.getString(51);
        newMessageText = StringTable.getString(44);
        soundText = StringTable.getString(1);
        vibrateText = StringTable.getString(72);
        languageText = StringTable.getString(53);
        invalidAvatarText = StringTable.getString(9);
        creditsText = StringTable.getString(2);
        urlText = StringTable.getString(34);
        smsText = StringTable.getString(75);
        numberLabel = StringTable.getString(58);
        callText = StringTable.getString(58);
        exitText = StringTable.getString(15);
        backText = StringTable.getString(61);
    }

    ///Initializes application state.
    public static void initialize() {
        // SMS receive port from the application descriptor.
        AppState.smsPort = GameMidlet.instance.getAppProperty("SMS-Port");

        // Create various screens
        adHandler = new NavigationHistory();
        AppState.smsService = new SmsService();
        AppState.sendListener = new SendListener();
        AppState.messageEditor = new MessageEditor(1);
        AppState.nicknameEditor = new MessageEditor(2);

        AppState.sendToFriendsForm = new SendForm(AppState.sendToFriendsCommand, StringTable.getString(28));
        AppState.sendViaServerForm = new SendForm(AppState.sendViaServerCommand, StringTable.getString(27));
        AppState.inviteForm = new SendForm(AppState.inviteCommand, StringTable.getString(20));

        AppState.mainScreen = new MainCanvas();
        AppState.avatarMenu = new AvatarMenu();
        AppState.chatScreen = new ChatCanvas();
        AppState.inboxScreen = new ListScreen(0);
        AppState.sentScreen = new ListScreen(1);

        helpMenu.addItem(helpCommand);
        helpMenu.addItem(aboutCommand);
    }

    ///Returns the given width, adjusted for screen size.

    public static int scaleWidth(final int n) {
        // Integer scaling against a 176-pixel reference width, truncated. With width 208,
        // scaleWidth(7) = 1456 / 176 = 8.
        return AppState.screenWidth * n / 176;
    }

    ///Returns the given height, adjusted for screen size.

    public static int scaleHeight(final int n) {
        // The reference height is 208, so on the default screen this returns n unchanged.
        return AppState.screenHeight * n / 208;
    }

    ///Returns a simple font.

    public static Font smallFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    ///Returns a bold font.

    public static Font boldFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    ///Loads an image.

    public static Image loadImage(final String s) {
        return loadImage(s, 0);
    }

    ///Loads an image, given the image scaling factor.

    public static Image loadImage(final String s, final int n) {
        try {
            // Returns null when the resource cannot be read, so callers must allow for a missing
            // image.
            return Image.createImage(s);
        }
        catch (IOException ex) {
            return null;
        }
    }

    ///Shows an automatically dismissed popup message.

    public static void showMessage(final String s) {
        // Auto-dismissed, so on the fallback path this blocks the calling thread for 6.5 seconds
        // (see the showMessage below).
        showMessage(s, true, AppState.warningLabel, null);
    }

    ///Shows a popup message.

    public static void showMessage(final String dialog, final boolean b, final TreeCommand n, final TreeCommand n2) {
        // A ConfigMenuCanvas draws the dialog itself; any other screen type falls through to the
        // shared popup canvas. currentScreen must be non-null: a null casts without
        // ClassCastException and then fails on the call.
        try {
            ((ConfigMenuCanvas)AppState.currentScreen).showDialog(dialog, b, n, n2);
        }
        catch (ClassCastException ex) {
            AppState.chatScreen.showDialog(dialog, b, n, n2);
            AppState.display.setCurrent(AppState.chatScreen);
            if (b) {
                try {
                    // Sleeps on the calling thread, so with b set this returns only after 6.5
                    // seconds. It then restores whatever currentScreen holds at that moment.
                    Thread.sleep(6500L);
                }
                catch (InterruptedException ex2) {}
                AppState.display.setCurrent(AppState.currentScreen);
            }
        }
    }

    ///Switch the display to another screen
    public static boolean showScreen(final int n) {
        // These checks look at the screen being left, so they must run before currentScreen is
        // reassigned below.
        if (AppState.currentScreen == AppState.mainScreen) {
            AppState.mainScreen.closeSubmenu();
        }
        else if (AppState.currentScreen == AppState.avatarMenu) {
            AppState.avatarMenu.closeSubmenu();
        }
        switch (n) {
            case 2: {
                AppState.currentScreen = AppState.messageEditor;
                break;
            }
            case 4: {
                AppState.currentScreen = AppState.sendToFriendsForm;
                break;
            }
            case 5: {
                AppState.currentScreen = AppState.sendViaServerForm;
                break;
            }
            case 6: {
                AppState.currentScreen = AppState.mainScreen;
                AppState.mainScreen.openSubmenu();
                break;
            }
            case 7: {
                AppState.currentScreen = AppState.chatScreen;
                AppState.chatScreen.repaint();
                break;
            }
            case 8: {
                AppState.currentScreen = AppState.avatarMenu;
                AppState.avatarMenu.openSubmenu();
                break;
            }
            case 9: {
                AppState.currentScreen = AppState.inboxScreen;
                AppState.inboxScreen.openSubmenu();
                break;
            }
            case 10: {
                AppState.currentScreen = AppState.sentScreen;
                AppState.sentScreen.openSubmenu();
                break;
            }
            case 11: {
                AppState.currentScreen = AppState.inviteForm;
                break;
            }
            case 12: {
                AppState.currentScreen = AppState.nicknameEditor;
                break;
            }
            // Unknown ids leave currentScreen unchanged, but the display is still set again.
            default: {
                break;
            }
        }
        AppState.display.setCurrent(AppState.currentScreen);
        // Always true, whatever the id.
        return true;
    }

    ///Answers a number: it goes into the send-to-friends form, the composer is reset, and the
    ///message editor opens.
    public static void replyTo(final String number) {
        AppState.sendToFriendsForm.fillFields(number);
        AppState.mainScreen.hideInput();
        showScreen(2);
    }

    ///Asks the platform to open a given URL.
    ///@param s The URL to open.

    public static void openUrl(final String s) {
        try {
            try {
                boolean b = false;
                if (!b) {
                    GameMidlet.instance.pauseApp();
                    GameMidlet.instance.notifyPaused();
                }
                // Under MIDP, true means the MIDlet must exit before the platform can handle the
                // request, so the application is destroyed here.
                if (GameMidlet.instance.platformRequest(s)) {
                    GameMidlet.instance.destroyApp(true);
                    GameMidlet.instance.notifyDestroyed();
                }
                if (b) {
                    GameMidlet.instance.pauseApp();
                    GameMidlet.instance.notifyPaused();
                }
            }
            catch (Exception ex) {}
        }
        catch (IllegalArgumentException ex2) {}
        catch (Exception ex3) {}
    }

    ///Turns some special characters into replaceable tags
    ///@param MessageString String to be filtered
    ///@return Filtered string
    public static String escapeSpecial(String MessageString) {
        // Each character in array becomes '/' followed by the letter at the same index in array2,
        // e.g. "a@b" becomes "a/ab". The inserted letters are not in array, so the scan does not
        // re-escape them as it moves on.
        final char[] array = {
            '$',
            '£',
            '¤',
            '@',
            'G',
            '\\',
            '|',
            'Q'
        };
        final char[] array2 = {
            'S',
            's',
            'e',
            'a',
            'i',
            'I',
            'l',
            'q'
        };
        for (int i = 0; i < MessageString.length(); ++i) {
            for (int j = 0; j < array.length; ++j) {
                if (MessageString.charAt(i) == array[j]) {
                    MessageString = MessageString.substring(0, i) + "/" + array2[j] + MessageString.substring(i + 1, MessageString.length());
                    break;
                }
            }
        }
        return MessageString;
    }

    ///Restores special characters replaced in the given string.
    
    public static String unescapeSpecial(String s) {
        final char[] array = {
            '$',
            '£',
            '¤',
            '@',
            'G',
            '\\',
            '|',
            'Q'
        };
        final char[] array2 = {
            'S',
            's',
            'e',
            'a',
            'i',
            'I',
            'l',
            'q'
        };
        // A '/' followed by an unlisted letter is kept. A '/' in the last position makes charAt(i
        // + 1) throw; the catch ends the scan and returns the string converted so far.
        try {
            for (int i = 0; i < s.length(); ++i) {
                outer2: {
                    if (s.charAt(i) != '/') {
                        break outer2;
                    }
                    for (int j = 0; j < array2.length; ++j) {
                        if (s.charAt(i + 1) == array2[j]) {
                            s = s.substring(0, i) + array[j] + s.substring(i + 2, s.length());
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
        return s;
    }

    ///Packs a string into 6-bit output characters, using the index of each
    ///input character in the given character set.
    ///@param s        IN: The sequence of characters to encode
    ///@param array    IN: The input character set (hexChars if null)
    ///@param b        IN: The bit width of each input character
    public static String encode(final String s, final char[] array, final byte b) {
        // Every character gets the same width b, and the width array is exactly s.length() long,
        // as the other encode requires.
        final byte[] array2 = new byte[s.length()];
        for (int i = 0; i < array2.length; ++i) {
            array2[i] = b;
        }
        return encode(s, array, array2);
    }

    ///Packs a string into 6-bit output characters, using the index of each
    ///input character in the given character set with a variable bit width.
    ///@param s        IN: The sequence of characters to encode
    ///@param array    IN: The input character set (hexChars if null)
    ///@param array2   IN: An array of character bit widths
    public static String encode(final String s, char[] array, final byte[] array2) {
        // The width array needs at least s.length() entries. Each index must fit its width or it
        // spills into the next field. Characters missing from array encode as 0, the same as
        // array[0].
        String string = "";
        if (array == null) {
            array = AppState.hexChars;
        }
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < array2.length; ++i) {
            n2 += array2[i];
        }
        int n3 = 0;
        for (int n4 = 0; n4 < s.length(); ++n4) {
            final char char1 = s.charAt(n4);
            for (int j = 0; j < array.length; ++j) {
                if (char1 == array[j]) {
                    // Fields are packed from the low bit upward, in input order.
                    n += j << n3;
                    break;
                }
            }
            n3 += array2[n4];
            // flush the packed bits once the next character would not fit
            if (n4 == s.length() - 1 || n3 + array2[n4 + 1] > 30) {
                // Writes ceil(n3 / 6) characters, lowest 6 bits first. Unused high bits of the
                // last character are zero.
                for (int k = 0; k < n3; k += 6) {
                    string = string + AppState.charTable[n >> k & 0x3F];
                }
                n = 0;
                n3 = 0;
            }
        }
        return string;
    }

    ///Decodes a string encoded with encode.
    ///@param s       The encoded string value
    ///@param array   The character set used for storing characters (hexChars if null)
    ///@param array2  An array containing the bit size of each entry

    public static String decode(final String s, char[] array, final byte[] array2) {
        if (array == null) {
            array = AppState.hexChars;
        }
        String string = "";
        StringBuffer sb = new StringBuffer();
        int n = 0;
        int i = 0;
        int n2 = 0;
        int n3 = 0;
        while (i < s.length()) {
            final int n4 = i;
            int n5;
            // Reads at most five characters (30 bits) per group, matching encode's 30-bit groups.
            if (i < s.length() - 4) {
                n5 = i + 4;
            }
            else {
                n5 = s.length() - 1;
            }
            // Walks the group from its last character to its first, so the first character lands
            // in the low 6 bits, as encode wrote it.
            for (int j = n5; j >= n4; --j) {
                n <<= 6;
                for (int k = 0; k < AppState.charTable.length; ++k) {
                    if (AppState.charTable[k] == s.charAt(j)) {
                        n += k;
                        ++i;
                        break;
                    }
                }
            }
            // Splits the group with the same 30-bit rule encode used to close it, so both sides
            // must use identical width arrays.
            while (n3 < array2.length && (n3 == array2.length - 1 || n2 + array2[n3 + 1] <= 30)) {
                // The mask is built in a byte, so widths must stay at or below 6 (1 << 6 = 64
                // still fits).
                final byte b = (byte)(1 << array2[n3]);
                sb.append(array[n & b - 1]);
                // Stops at the first decoded 'z' and keeps it in the result. compressStrings ends
                // its output with that character.
                if (array[n & b - 1] == 'z') {
                    return string + sb.toString();
                }
                n2 += array2[n3];
                n >>= array2[n3++];
            }
            n2 = 0;
            string += sb.toString();
            sb = new StringBuffer();
            n = 0;
        }
        return string;
    }

    ///Produces a compressed String from a given Vector of Strings.
    public static String compressStrings(final Vector vector) {
        // Front-codes the strings in ascending order. The first string is written as is. Each next
        // string is written as 'x' plus the whole string when it shares nothing with the previous
        // one, or as 'y', base16Chars[k - 1] and the rest after a k-character shared prefix. A
        // closing 'z' follows. Example: "abc", "abd" gives "abcy1dz".
        final CyclicList cyclicList = new CyclicList(vector);
        quickSort(cyclicList, 0, vector.size() - 1, true);
        final StringBuffer sb = new StringBuffer((String)cyclicList.get(0));
        String s = (String)cyclicList.get(0);
        for (int i = 1; i < cyclicList.size(); ++i) {
            final String str = (String)cyclicList.get(i);
            // A duplicate of up to 16 characters shares its whole length, so only the marker and
            // the prefix digit are written for it.
            int commonPrefixLength = commonPrefixLength(str, s);
            if (commonPrefixLength == 0) {
                sb.append('x');
                sb.append(str);
            }
            else if (commonPrefixLength <= 16) {
                sb.append('y');
                sb.append(AppState.base16Chars[commonPrefixLength - 1]);
                sb.append(str.substring(commonPrefixLength));
            }
            else {
                sb.append('y');
                sb.append(AppState.base16Chars[15]);
                sb.append(str.substring(16));
            }
            s = str;
        }
        sb.append('z');
        return sb.toString();
    }

    ///Counts the number of characters contained in both strings, starting from the first character.
    ///@param s    A string to compare
    ///@param s2   A string to compare
    ///@return     Number of identical leading characters between strings
    public static int commonPrefixLength(final String s, final String s2) {
        int n = 0;
        try {
            // Ends at the first difference or when either string runs out, which charAt signals by
            // throwing. Equal strings return their full length; an empty string returns 0.
            while (s.charAt(n) == s2.charAt(n)) {
                ++n;
            }
        }
        catch (StringIndexOutOfBoundsException ex) {}
        return n;
    }

    ///Quickly sorts a list of strings using the specified options.
    ///@param list  The list of items to sort
    ///@param n     Index of the first item to sort
    ///@param n2    Index of the last item to sort
    ///@param b     True for ascending order, false for descending
    public static void quickSort(final CyclicList list, final int n, final int n2, final boolean b) {
        // Ranges of zero or one item are already sorted, including n2 = -1 for an empty list.
        if (n >= n2) {
            return;
        }
        // The middle element is moved to n and used as the pivot, so already sorted input does not
        // degrade to the worst case.
        list.swap(n, (n + n2) / 2);
        int n3 = n;
        // Items that belong before the pivot in the chosen order are swapped into n + 1 .. n3.
        for (int i = n + 1; i <= n2; ++i) {
            final String str = (String)list.get(i);
            final String str2 = (String)list.get(n);
            if (b && str.compareTo(str2) < 0) {
                list.swap(++n3, i);
            }
            else if (!b && str.compareTo(str2) > 0) {
                list.swap(++n3, i);
            }
        }
        // Puts the pivot at its final position n3 before each side is sorted on its own.
        list.swap(n, n3);
        quickSort(list, n, n3 - 1, b);
        quickSort(list, n3 + 1, n2, b);
    }
}
