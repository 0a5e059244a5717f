/*
 * Holds one message: its text, a display recipient, the full recipient array, an avatar code, an
 * id cut from that code, and a timestamp. The two building constructors set the time to now and
 * derive the id. The no-argument constructor leaves everything empty for readFrom to fill. writeTo
 * and readFrom must handle fields in the same order. Several recipients share one UTF string with
 * a count prefix.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

public class Message2 implements Persistable
{
    public String text;

    /**
     * Display form: the single contact, or the first recipient followed by ",..." when there are
     * several.
     */
    public String recipient;

    public String[] recipients;

    public String avatarCode;

    /**
     * Everything after the first seven characters of avatarCode, or "Unknown".
     */
    public String id;

    /**
     * Creation time for new messages, or the stored time after readFrom.
     */
    public Calendar time;

    public Message2(String text, String contact, String avatarCode)
    {
        this.text = text;
        this.recipient = contact;
        this.recipients = new String[] { contact };
        this.avatarCode = avatarCode;
        this.time = Calendar.getInstance();

        parseId();
    }

    /**
     * The vector must hold at least one element, because the first entry becomes the display
     * recipient.
     */
    public Message2(String text, Vector recipients, String avatarCode)
    {
        this.text = text;
        this.recipients = new String[recipients.size()];

        for (int i = 0; i < recipients.size(); i++)
        {
            this.recipients[i] = (String) recipients.elementAt(i);
        }

        this.recipient = this.recipients[0];
        if (this.recipients.length > 1)
        {
            this.recipient += ",...";
        }

        this.avatarCode = avatarCode;
        this.time = Calendar.getInstance();

        parseId();
    }

    /**
     * Leaves every field null; readFrom is expected to fill them.
     */
    public Message2()
    {
    }

    /**
     * The id is the part of the avatar code after its first seven characters.
     */
    private void parseId()
    {
        // A null code or one shorter than seven characters gives "Unknown". A code of exactly
        // seven characters gives an empty id.
        if (avatarCode == null || avatarCode.length() < 7)
        {
            id = "Unknown";
            return;
        }

        try
        {
            this.id = avatarCode.substring(7, avatarCode.length());
        }
        catch (NumberFormatException nfe)
        {
            id = "Unknown";
        }
    }

    /**
     * Formats the message time as <code>dd/MM HH:mm</code>.
     *
     * @return the formatted time
     */
    public String formatTime()
    {
        int miniMinutes = time.get(Calendar.MINUTE);
        int miniHours = time.get(Calendar.HOUR_OF_DAY);
        int miniDates = time.get(Calendar.DATE);
        // Calendar months start at 0, so 1 is added. For example, 5 March at 9:07 formats as
        // "05/03 09:07".
        int miniMonths = time.get(Calendar.MONTH) + 1;

        String m = "";
        String d = "";
        String h = "";
        String min = "";

        // Concatenating with an empty string turns each number into text, and values under 10 get
        // a leading zero.
        String s = d + miniDates;
        if (s.length() < 2)
        {
            s = "0" + s;
        }

        s += "/";

        String s2 = m + miniMonths;
        if (s2.length() < 2)
        {
            s2 = "0" + s2;
        }

        s += s2;
        s += " ";

        s2 = h + miniHours;
        if (s2.length() < 2)
        {
            s2 = "0" + s2;
        }

        s += s2;
        s += ":";

        s2 = min + miniMinutes;
        if (s2.length() < 2)
        {
            s2 = "0" + s2;
        }

        s += s2;

        return s;
    }

    public String toString()
    {
        return "";
    }

    public void writeTo(DataOutputStream os) throws IOException
    {
        // Fields are written in the order readFrom reads them. writeUTF throws on null, so
        // text, avatarCode, id and a single recipient must be set.
        os.writeUTF(text);
        // A lone recipient is written unchanged unless it has a comma after its first character.
        // In that case it takes the counted form, so readFrom can split it back correctly.
        if (this.recipients.length == 1 && recipient.indexOf(',') < 1)
        {
            os.writeUTF(recipient);
        }
        else
        {
            // Several recipients, or one with a comma, are stored as "count,first,second,..."
            String pseudoSerialized = this.recipients.length + "," + this.recipients[0];

            for (int i = 1; i < recipients.length; i++)
            {
                pseudoSerialized += ("," + this.recipients[i]);
            }

            // For example, recipients "a" and "b" are written as "2,a,b".
            os.writeUTF(pseudoSerialized);
        }
        os.writeUTF(avatarCode);
        os.writeUTF(id);

        ObjectSerializer.writeObject(time, os);
    }

    public void readFrom(DataInputStream is) throws IOException
    {
        text = is.readUTF();
        String recString = is.readUTF();

        // No comma after the first character means the string is stored as a single recipient, the
        // same test writeTo applies.
        if (recString.indexOf(',') < 1)
        {
            recipient = recString;
            recipients = new String[] { recipient };
        }
        else
        {
            String number = recString.substring(0, recString.indexOf(','));

            // The text before the first comma must be a number. Otherwise Integer.parseInt throws
            // a NumberFormatException.
            recipients = new String[Integer.parseInt(number)];

            String str = recString.substring(recString.indexOf(',') + 1, recString.length());

            // If fewer names follow than the count says, the remaining slots stay null. The last
            // slot takes the rest, commas included.
            for (int i = 0; i < recipients.length; i++)
            {
                if (i < recipients.length - 1 && str.length() > 0 && str.indexOf(',') > 0)
                {
                    recipients[i] = str.substring(0, str.indexOf(','));
                    if (str.length() > 0 && str.indexOf(',') > 0)
                    {
                        str = str.substring(str.indexOf(',') + 1, str.length());
                    }
                }
                else if (str.length() > 0)
                {
                    recipients[i] = str;
                    str = "";
                }
            }

            // This is the same display form the constructors build.
            recipient = recipients.length > 1 ? recipients[0] + ",..." : recipients[0];
        }

        avatarCode = is.readUTF();
        id = is.readUTF();

        time = (Calendar) ObjectSerializer.readObject(is);
    }
}
