import javax.microedition.lcdui.Graphics;

/**
 * The backdrop each screen paints first: paint clears the whole screen to black. The flags keep
 * what the screens set; nothing in this program reads them, and the backdrop has no other state
 * to set up, advance, reset or free.
 */
public final class MenuController
{
    public boolean keyEnabled;

    public boolean fireEnabled;

    public boolean enabled;

    public boolean wrapping;

    public boolean active;

    public boolean visible;

    public boolean focusable;

    public final void init()
    {
    }

    public final void update()
    {
    }

    public final void paint(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    }

    public final void reset()
    {
    }

    public final void release()
    {
    }
}
