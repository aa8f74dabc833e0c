import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: GameMIDlet in MicroEmulator headless (memory record store, 240x320), keys pressed
 * on the canvas as the host delivers them, and a look at a screen's fields.
 */
final class Phone
{
    private static boolean started;

    /** What the host printed: it prints, and swallows, what a paint throws. */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** Starts the emulator once per JVM, else starts GameMIDlet anew in it (the store is kept). */
    static void start()
    {
        if (started)
        {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        else
        {
            started = true;
            PrintStream err = System.err;
            System.setErr(new PrintStream(printed, true)
            {
                public void write(byte[] b, int off, int len)
                {
                    super.write(b, off, len);
                    err.write(b, off, len);
                }
            });
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet" });
        }
        await(() -> screen() instanceof IntroScreen, 10);
    }

    static MIDlet midlet()
    {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Game game()
    {
        MIDlet m = midlet();
        return m instanceof GameMIDlet ? (Game) Display.getDisplay(m).getCurrent() : null;
    }

    /** The screen that the loop drives now. */
    static Object screen()
    {
        Game g = game();
        if (g == null)
        {
            return null;
        }
        switch ((Integer) field(g, "current"))
        {
        case 1: return field(g, "intro");
        case 3: return field(g, "about");
        case 8: return field(g, "options");
        case 9: return field(g, "stageSelect");
        default: return null;
        }
    }

    /** Presses each key in turn, a few frames apart. */
    static void press(int... keys)
    {
        for (int k : keys)
        {
            MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyPressed(k);
            sleep(300);
        }
    }

    /** Fire through the intro, then waits for the active menu. */
    static IntroScreen skipToMenu()
    {
        start();
        await(() -> (Byte) field(screen(), "phase") >= 1, 10);
        press(-5);
        await(() -> screen() instanceof IntroScreen && (Byte) field(screen(), "subState") == 4, 20);
        return (IntroScreen) screen();
    }

    /** The music player is started. */
    static boolean musicPlaying()
    {
        Player p = Game.soundPlayer.player;
        return p != null && p.getState() == Player.STARTED;
    }

    static boolean paintFailed()
    {
        return printed.toString().contains("at Game.paint(");
    }

    static void await(BooleanSupplier condition, int seconds)
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("not reached in " + seconds + " s");
            }
            sleep(50);
        }
    }

    static Object field(Object o, String name)
    {
        try
        {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}
