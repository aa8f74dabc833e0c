import javax.microedition.lcdui.Graphics;

/**
 * A screen that the Game loop drives: load() before the first update() or paint(), release()
 * when the screen is left.
 */
public abstract class GameScreen
{
    public abstract void load();

    public abstract void update();

    public abstract void paint(Graphics graphics);

    public abstract void onKey(int keyCode);

    public abstract void release();
}
