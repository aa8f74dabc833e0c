/**
 * A rectangle on the screen, in pixels.
 */
public final class DialogRect
{
    public int x;

    public int y;

    public int width;

    public int height;
}
