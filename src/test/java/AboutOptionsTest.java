/*
 * Drives the About and Options screens by key presses on the headless emulator and checks their
 * fields, the music player and the stored settings and progress records. The helpers reach each
 * screen from the main menu and check that leaving it lands on the menu item it was opened from.
 * After each test, any stack trace printed from Game.paint fails the run. The record store
 * survives a restart, so a record written between two starts is what the second start reads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;

/** Jobs 6-10 and 16: About, Options (sound, volume, clear records, back) and the record store. */
public class AboutOptionsTest
{
    /**
     * Reads and writes the same named stores that Game uses, so a test can plant a record or check
     * one.
     */
    private final RecordStoreHelper store = new RecordStoreHelper();

    /**
     * Waits for the intro screen to be current again, then checks that the menu is active
     * (subState 4) on the given item. For example, after leaving Options the item is 2.
     */
    private static IntroScreen backAtMenu(int item)
    {
        Phone.await(() -> Phone.screen() instanceof IntroScreen, 5);
        IntroScreen intro = (IntroScreen) Phone.screen();
        // no intro: the menu is active at once, on the item left from
        assertEquals(4, (byte) (Byte) Phone.field(intro, "subState"));
        assertEquals(item, (byte) (Byte) Phone.field(intro, "menuIndex"));
        return intro;
    }

    private static OptionScreen openOptions()
    {
        // The skip leaves the menu on item 1, so one press down and fire opens item 2, Options.
        Phone.skipToMenu();
        Phone.press(-2, -5);
        Phone.await(() -> Phone.screen() instanceof OptionScreen, 5);
        return (OptionScreen) Phone.screen();
    }

    @After
    public void paintedWithoutErrors()
    {
        assertFalse(Phone.paintFailed());
    }

    @Test
    public void aboutScrollsBetweenZeroAndItsCapAndGoesBack()
    {
        Phone.skipToMenu();
        // Three presses down from item 1 reach item 4, About.
        Phone.press(-2, -2, -2, -5);
        Phone.await(() -> Phone.screen() instanceof AboutScreen, 5);
        Object about = Phone.screen();
        Phone.press(-1);
        assertEquals(0, Phone.field(about, "scrollOffset"));
        Phone.press(-2);
        // One step down moves by a share of the screen height: at 320 px high that is 320 * 19 /
        // 240 = 25 px.
        assertEquals(Game.screenHeight * 19 / 240, Phone.field(about, "scrollOffset"));
        // a 262 px text caps the offset at 38
        Phone.press(56, 56, 56);
        assertEquals(38, Phone.field(about, "scrollOffset"));
        // Three steps up from the cap of 38 end at 0 and go no lower, so the offset has a floor.
        Phone.press(50, -1, -1);
        assertEquals(0, Phone.field(about, "scrollOffset"));
        Phone.press(-7);
        backAtMenu(4);
    }

    @Test
    public void soundSwitchFlipsAndTheMusicFollows()
    {
        Game.soundToggle = true;
        OptionScreen options = openOptions();
        Phone.press(-2);
        // Row 1 is the sound switch; fire, left and right each flip it, as the next three asserts
        // show.
        assertEquals(1, options.selectedIndex);
        Phone.press(-5);
        assertFalse(Game.soundToggle);
        Phone.press(-3);
        assertTrue(Game.soundToggle);
        Phone.press(-4);
        assertFalse(Game.soundToggle);
        Phone.press(-7);
        backAtMenu(2);
        // The pause lets the loop run a few 80 ms frames after the menu comes back, so a late
        // start of the music would be seen.
        Phone.sleep(300);
        assertFalse(Phone.musicPlaying());
        // About and the stage select keep it off too
        Phone.press(-2, -2, -5);
        Phone.await(() -> Phone.screen() instanceof AboutScreen, 5);
        assertFalse(Phone.musicPlaying());
        Phone.press(-7);
        backAtMenu(4);
        // Up three times from item 4 reaches item 1, the stage list.
        Phone.press(-1, -1, -1, -5);
        Phone.await(() -> Phone.screen() instanceof StageSelectScene, 5);
        assertFalse(Phone.musicPlaying());
        Phone.press(-7);
        backAtMenu(1);
        // on again: the menu music plays
        Phone.press(-2, -5);
        Phone.await(() -> Phone.screen() instanceof OptionScreen, 5);
        // Key '5' (53) flips the switch back on before leaving.
        Phone.press(-2, 53, -7);
        backAtMenu(2);
        assertTrue(Game.soundToggle);
        Phone.await(Phone::musicPlaying, 5);
    }

    @Test
    public void volumePanelSetsZeroToFiveAndTheNextStartReadsIt()
    {
        OptionScreen options = openOptions();
        Phone.press(-2, -2);
        assertEquals(2, options.state);
        // Two presses down reach the volume panel, state 2.
        assertEquals(2, Game.soundPlayer.volumeLevel);
        Phone.press(-4);
        assertEquals(3, Game.soundPlayer.volumeLevel);
        // the short preview, played once
        assertEquals(4, SoundPlayer.currentTrack);
        assertEquals(1, Game.soundPlayer.loopCount);
        Phone.press(-4, -4, -4);
        assertEquals(5, Game.soundPlayer.volumeLevel);
        // Six presses left from 5 stop at 0, and '6' (54) twice raises it from 0 to 2, so the
        // level stays within 0 to 5.
        Phone.press(-3, -3, -3, -3, -3, -3);
        assertEquals(0, Game.soundPlayer.volumeLevel);
        Phone.press(54, 54);
        assertEquals(2, Game.soundPlayer.volumeLevel);
        Phone.press(-4);
        Phone.press(-7);
        backAtMenu(2);
        // The settings record holds two bytes, the music flag and then the volume, in the order
        // Game.saveSettings writes them: {1, 3} means music on at level 3.
        assertArrayEquals(new byte[] { 1, 3 }, store.loadRecord("settings"));

        Game.soundToggle = false;
        // The flag is cleared in memory first, so the restart shows that music-on comes from the
        // stored record and not from the leftover static.
        Phone.start();
        assertTrue(Game.soundToggle);
        assertEquals(3, Game.soundPlayer.volumeLevel);

        // Options from a stage (layout 1) hides row 0: down from the panel wraps to row 1
        Game.mode = 1;
        // Setting Navigation by hand is the way a stage would open Options; the loop picks it up
        // on its next frame.
        Navigation.target = 8;
        Navigation.pending = true;
        Phone.await(() -> Phone.screen() instanceof OptionScreen, 5);
        options = (OptionScreen) Phone.screen();
        Phone.press(-2);
        assertEquals(2, options.state);
        Phone.press(-2);
        assertEquals(1, options.selectedIndex);
    }

    @Test
    public void clearRecordsAsksThenClearsTheSavedProgress()
    {
        Phone.start();
        // Written after the first start and before openOptions starts the MIDlet again, so that
        // start's loadProgress reads it. Each stage takes three bytes (open, stars, state), and
        // stages 1 to 3 are open.
        store.saveRecord("progress", new byte[] { 1, 3, 2, 1, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        OptionScreen options = openOptions();
        assertTrue(Game.stageOpen[2]);
        assertEquals(0, options.selectedIndex);
        // back closes the prompt and nothing is cleared
        Phone.press(-5);
        assertEquals(1, options.state);
        Phone.press(-7);
        assertEquals(0, options.state);
        assertTrue(Game.stageOpen[2]);
        Phone.press(-5);
        assertEquals(1, options.state);
        Phone.press(-5);
        assertEquals(1, options.noticeState);
        // The cleared record keeps the 30-byte layout, ten stages of three bytes each, with only
        // stage 1's open byte set.
        byte[] first = new byte[30];
        first[0] = 1;
        assertArrayEquals(first, store.loadRecord("progress"));
        assertFalse(Game.stageOpen[1]);
        assertEquals(0, Game.stageStars[0][0]);
        assertEquals(0, Game.stageStates[0]);
        Phone.press(-5);
        assertEquals(0, options.state);
        assertEquals(0, options.noticeState);
        Phone.press(-11);
        backAtMenu(2);
        // Leaving Options released the screen, and with it its frame image.
        assertNull(Phone.field(options, "mainFrame"));
    }
}
