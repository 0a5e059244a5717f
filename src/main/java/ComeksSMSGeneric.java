import javax.microedition.midlet.MIDletStateChangeException;

public class ComeksSMSGeneric extends GameMidlet
{
    public void startApp() throws MIDletStateChangeException
    {

        // Set before super.startApp() so code run there can already reach GameMidlet.instance.
        instance = this;

        super.startApp();

    }
}
