import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class MessageEditor extends TextBox implements CommandListener
{
    /**
     * 1 edits the message text, 2 edits the avatar's tail.
     */
    private int mode;

    public MessageEditor(int mode)
    {
        // Constraint 0 allows any text. The title and the final size limit are set per mode below.
        super("", "", 1500, 0);

        this.mode = mode;

        if (mode == 1)
        {
            setTitle(Texts.get(65));
            setMaxSize(1500);
        }
        else if (mode == 2)
        {
            setTitle(Texts.get(7));
            if (Ui.avatar != null)
            {
                if (Ui.avatar.tail != null)
                {
                    // The placeholder "Unknown" is not shown, so the box starts empty.
                    if (!Ui.avatar.tail.equals("Unknown"))
                    {
                        setString(Ui.avatar.tail);
                    }
                }
            }
            // Tails are limited to six characters.
            setMaxSize(6);
        }

        setCommandListener(this);

        addCommand(Ui.cancelCommand);
        addCommand(Ui.okCommand);
    }

    /**
     * Cancel returns to screen 6; OK stores non-empty text and returns.
     *
     * @param c
     *            the command that was invoked.
     */
    public void commandAction(Command c, Displayable d)
    {
        if (c == Ui.cancelCommand)
        {
            Ui.showScreen(6);
        }
        else if (c == Ui.okCommand)
        {
            String s = getString();

            // Empty input is ignored, and the editor stays on screen.
            if (s.length() < 1)
            {
                return;
            }

            // Other modes store nothing but still return to screen 6.
            if (mode == 1)
            {
                Ui.composer.setMessage(s);
            }
            else if (mode == 2)
            {
                // Ui.avatar must be set when OK is chosen in mode 2.
                Ui.avatar.tail = s;
            }

            Ui.showScreen(6);
        }
    }

    /**
     * Clears the text in this <code>MessageEditor</code>
     * buffer.
     */
    public void clearText()
    {
        setString("");
    }
}
