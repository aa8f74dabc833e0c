/*
 * Plays the title intro and the main menu on the emulator and checks the intro's phases in order,
 * the fire key skipping part of it, menu wrapping, the exit prompt, and the more-games item that
 * ends the MIDlet. Screen state is read from private fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Jobs 1-5: the title intro, skipping it, the main menu, exit and more games. */
public class IntroMenuTest
{
    private static byte menuIndex(Object intro)
    {
        // The field is a private byte, read by reflection and unboxed.
        return (Byte) Phone.field(intro, "menuIndex");
    }

    /** Phases seen until the menu is active. */
    private static List<Byte> phasesUntilMenu(IntroScreen intro, int seconds)
    {
        // Polls about every 50 ms and records a phase only when it differs from the last one kept,
        // so a run of equal readings counts once. The list ends when subState reaches 4.
        List<Byte> seen = new ArrayList<>();
        Phone.await(() -> {
            byte phase = (Byte) Phone.field(intro, "phase");
            if (seen.isEmpty() || seen.get(seen.size() - 1) != phase)
            {
                seen.add(phase);
            }
            return (Byte) Phone.field(intro, "subState") == 4;
        }, seconds);
        return seen;
    }

    @After
    public void paintedWithoutErrors()
    {
        assertFalse(Phone.paintFailed());
    }

    @Test
    public void introPlaysToTheActiveMenu()
    {
        Phone.start();
        IntroScreen intro = (IntroScreen) Phone.screen();
        // aim and shoot three targets under three texts, close, last text, open, logo and menu
        assertEquals(Arrays.asList((byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8, (byte) 9), phasesUntilMenu(intro, 120));
        boolean[] hit = (boolean[]) Phone.field(intro, "hitFlags");
        // All three targets of the intro were hit before the menu opened.
        assertTrue(hit[0] && hit[1] && hit[2]);
        // The menu opens on item 1, the item whose fire opens the stage list.
        assertEquals(1, menuIndex(intro));
        assertTrue(((MenuController) Phone.field(intro, "controller")).keyEnabled);
    }

    @Test
    public void fireSkipsTheIntro()
    {
        Phone.start();
        IntroScreen intro = (IntroScreen) Phone.screen();
        Phone.await(() -> (Byte) Phone.field(intro, "phase") == 2, 10);
        Phone.press(-5);
        // the shutters close (7) and open again (9): the last text (8) is passed over
        assertEquals(Arrays.asList((byte) 7, (byte) 9), phasesUntilMenu(intro, 20));
        assertEquals(1, menuIndex(intro));
        // Skipping keeps the same screen object; it does not switch screens.
        assertTrue(Phone.screen() == intro);
    }

    @Test
    public void upAndDownWrapOverSixItems()
    {
        IntroScreen intro = Phone.skipToMenu();
        // From item 1, four presses down reach item 5 and one more wraps to 0. Up wraps back to 5,
        // and key '2' (50) pressed twice moves up to 3.
        Phone.press(-2, -2, -2, -2);
        assertEquals(5, menuIndex(intro));
        Phone.press(-2);
        assertEquals(0, menuIndex(intro));
        Phone.press(-1);
        assertEquals(5, menuIndex(intro));
        Phone.press(50, 50);
        assertEquals(3, menuIndex(intro));
    }

    @Test
    public void exitAsksFirst()
    {
        IntroScreen intro = Phone.skipToMenu();
        // Up from item 1 reaches item 0, exit, whose fire only raises a prompt.
        Phone.press(-1, -5);
        assertTrue((Boolean) Phone.field(intro, "exitPrompt"));
        Phone.press(-7);
        assertFalse((Boolean) Phone.field(intro, "exitPrompt"));
        assertTrue(Phone.midlet() instanceof GameMIDlet);
        // Fire raises the prompt again and key -6 confirms it, which ends the MIDlet, so the
        // current MIDlet is no longer GameMIDlet.
        Phone.press(-5, -6);
        Phone.await(() -> !(Phone.midlet() instanceof GameMIDlet), 5);
    }

    @Test
    public void moreGamesOpensThePortalThenEnds()
    {
        List<String> messages = new ArrayList<>();
        // The host reports the address it opens as a message, and this listener collects the
        // message texts.
        Message.addListener((level, title, text, t) -> messages.add(text));
        Phone.skipToMenu();
        // Up twice from item 1 wraps to item 5, more games.
        Phone.press(-1, -1, -5);
        Phone.await(() -> !(Phone.midlet() instanceof GameMIDlet), 5);
        Phone.await(() -> messages.stream().anyMatch(m -> m.endsWith("http://wap.portal.example")), 5);
    }
}
