/*
 * Collects up to five phone numbers and, on a send or invite command, builds one SMS body and
 * hands it to SmsService. commandAction keeps only distinct non-empty numbers, switches to screen
 * 6, then sends. Message sends carry the composed text and avatar code, are inserted at the head
 * of AppState.sent and saved before sending, while invitations are built from string-table entries
 * and the avatar tail. fillFields, setValues and clearFields overwrite the fields from outside.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form with five phone-number fields that sends either the current message or an invitation by SMS.
 */
public class SendForm extends Form implements CommandListener {
    /**
     * The array length fixes how many recipients one send can have and bounds how many values
     * setValues copies.
     */
    private TextField[] fields = new TextField[5];

    public SendForm(TreeCommand back, String locationResponse) {
        super(StringTable.getString(80));
        append(locationResponse);
        addCommand(back);
        for (int i = 0; i < 5; i++) {
            // If a field rejects the empty initial value with IllegalArgumentException, it is
            // created holding "0" instead.
            try {
                fields[i] = new TextField("" + AppState.numberLabel + " " + (i + 1), "", 15, TextField.PHONENUMBER);
                append(fields[i]);
            } catch (IllegalArgumentException npe) {
                fields[i] = new TextField("" + AppState.numberLabel + " " + (i + 1), "0", 15, TextField.PHONENUMBER);
                append(fields[i]);
            }
        }
        setCommandListener(this);
        addCommand(AppState.cancelCommand);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == AppState.cancelCommand) {
            AppState.showScreen(6);
        } else if (c == AppState.sendToFriendsCommand || c == AppState.sendViaServerCommand || c == AppState.inviteCommand) {
            Vector recipients = new Vector();
            for (int i = 0; i < fields.length; i++) {
                String number = fields[i].getString();
                // Empty and repeated numbers are skipped, with repeats found by indexOf, which
                // compares with equals; fields "123", "" and "123" yield one recipient.
                if (number == null || number.length() <= 0 || recipients.indexOf(number) >= 0) {
                    continue;
                }
                recipients.addElement(number);
            }
            if (recipients.size() < 1) {
                // With no numbers the form stays open and nothing is sent.
                return;
            }
            SmsService sms = new SmsService();
            String str = "";
            if (c == AppState.sendToFriendsCommand || c == AppState.sendViaServerCommand) {
                str = "" + AppState.escapeSpecial(AppState.mainScreen.getText()) + "Q" + Avatar.exportCode(AppState.avatar) + "1";
                if (c == AppState.sendViaServerCommand) {
                    // The joined recipient list is encoded with encodeKey and sent along with the
                    // message, after a "Q" separator.
                    String mp = AppState.encode(AppState.compressStrings(recipients), AppState.base16Chars, (byte) 4);
                    str = "Qmp" + str + "Q" + mp;
                } else {
                    // fill the rest of the 160-character SMS with filler text
                    int txtLen = 157 - str.length() % 160;
                    int vc = txtLen / 20;
                    if (vc > 0) {
                        str = "" + AppState.escapeSpecial(AppState.mainScreen.getText()) + "Q" + AppState.fillerTexts[vc] + " Q" + Avatar.exportCode(AppState.avatar) + "1";
                    }
                }
            } else {
                // An avatar tail of seven or more characters switches the invitation to string 82
                // alone; a shorter tail is placed between strings 12 and 8.
                if (AppState.avatar.tail.length() >= 7) {
                    str = StringTable.getString(82);
                } else {
                    str = StringTable.getString(12) + " " + AppState.avatar.tail + " " + StringTable.getString(8);
                }
                str = str + " " + StringTable.getString(6);
            }
            // Screen 6 is shown before any SMS call is made.
            AppState.showScreen(6);
            
            if (c == AppState.sendToFriendsCommand || c == AppState.sendViaServerCommand) {
                // Message sends are recorded at the head of the store and state is saved before the
                // SMS goes out. Invitations are not recorded and have no listener.
                AppState.sent.insert(new Message2(AppState.mainScreen.getText(), recipients, AppState.avatar.toString()), 0);
                GameMidlet.instance.saveState();
                if (c == AppState.sendToFriendsCommand) {
                    sms.sendSmsToList(recipients, str, AppState.sendListener);
                } else {
                    // The server variant goes out as one tracked SMS to a fixed number with the
                    // recipient list passed alongside, while the direct variant sends the body to
                    // each recipient.
                    sms.sendSmsTracked("+447700900000", str, AppState.sendListener, recipients);
                }
            } else {
                sms.sendSmsToList(recipients, str, null);
            }
        }
    }

    public void fillFields(String phoneNumber) {
        // Puts one number in the first field; setValues clears the other four first.
        String[] array = new String[1];
        array[0] = phoneNumber;
        setValues(array);
    }

    public void setValues(String[] phoneNumbers) {
        clearFields();
        int index = fields.length;
        // At most five numbers are copied; a setString failure is ignored and leaves that field as
        // cleared.
        if (phoneNumbers.length < index) {
            index = phoneNumbers.length;
        }
        for (int i = 0; i < index; i++) {
            try {
                fields[i].setString(phoneNumbers[i]);
            } catch (Exception nSE) {
            }
        }
    }

    public void clearFields() {
        for (int i = 0; i < fields.length; i++) {
            try {
                fields[i].setString("");
            } catch (Exception ex) {
                // A field that rejects the empty string is set to "0", as in the constructor.
                fields[i].setString("0");
            }
        }
    }
}
