/**
 * Screen switching: a screen sets target to the next screen's id and pending to ask for the
 * switch; the Game loop carries it out (1 intro and menu, 3 About, 8 Options, 9 stage select).
 */
public final class Navigation
{
    public static int target;

    public static boolean pending;
}
