import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the one Game canvas, starts its loop and shows it.
 */
public final class GameMIDlet extends MIDlet
{
    private Game game;

    protected void startApp()
    {
        if (this.game == null)
        {
            this.game = new Game(this);
            this.game.start();
        }
        Display.getDisplay(this).setCurrent(this.game);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        if (this.game != null)
        {
            this.game.stop();
        }
    }

    /**
     * Ends the MIDlet.
     */
    public final void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
