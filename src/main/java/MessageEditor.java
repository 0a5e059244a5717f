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
            setTitle(StringTable.getString(65));
            setMaxSize(1500);
        }
        else if (mode == 2)
        {
            setTitle(StringTable.getString(7));
            if (AppState.avatar != null)
            {
                if (AppState.avatar.tail != null)
                {
                    // The placeholder "Unknown" is not shown, so the box starts empty.
                    if (!AppState.avatar.tail.equals("Unknown"))
                    {
                        setString(AppState.avatar.tail);
                    }
                }
            }
            // Tails are limited to six characters.
            setMaxSize(6);
        }

        setCommandListener(this);

        addCommand(AppState.cancelCommand);
        addCommand(AppState.okCommand);
    }

    /**
     * Cancel returns to screen 6; OK stores non-empty text and returns.
     *
     * @param c
     *            the command that was invoked.
     */
    public void commandAction(Command c, Displayable d)
    {
        if (c == AppState.cancelCommand)
        {
            AppState.showScreen(6);
        }
        else if (c == AppState.okCommand)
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
                AppState.mainScreen.showInput(s);
            }
            else if (mode == 2)
            {
                // AppState.avatar must be set when OK is chosen in mode 2.
                AppState.avatar.tail = s;
            }

            AppState.showScreen(6);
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
