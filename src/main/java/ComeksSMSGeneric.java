import javax.microedition.midlet.MIDletStateChangeException;

public class ComeksSMSGeneric extends MainMidlet
{
    public void startApp() throws MIDletStateChangeException
    {

        // Set before super.startApp() so code run there can already reach MainMidlet.instance.
        super.instance = this;

        super.startApp();

    }
}
