/*
 * Opens the stage list with a planted progress record and checks how it loads that progress,
 * scrolls, shows an open stage's intro, asks for a stage, refuses a closed stage through its box,
 * and writes a first record when none exists. openList plants the record between two starts, so
 * the second start is the one that reads it. After each test, any stack trace from Game.paint
 * fails the run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;

/** Jobs 11-16: the stage list, a stage's intro, starting it, a closed stage and going back. */
public class StageSelectTest
{
    private final RecordStoreHelper store = new RecordStoreHelper();

    /** Stages 1-3 open, with stars and states; the others closed. */
    private static final byte[] PROGRESS = { 1, 3, 2, 1, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private StageSelectScene openList(byte[] progress)
    {
        // The first start makes sure the emulator and its store exist before the record is
        // written; skipToMenu then starts the MIDlet again, and that start loads the record.
        Phone.start();
        if (progress != null)
        {
            this.store.saveRecord("progress", progress);
        }
        // This only takes effect when no settings record is stored, because a start reads the
        // music flag from that record whenever it exists.
        Game.soundToggle = true;
        Phone.skipToMenu();
        // Fire on item 1, where the skipped menu rests, opens the stage list.
        Phone.press(-5);
        Phone.await(() -> Phone.screen() instanceof StageSelectScene, 5);
        return (StageSelectScene) Phone.screen();
    }

    private static int at(Object scene, String name)
    {
        // The fields are bytes or ints, so both are read through Number.
        return ((Number) Phone.field(scene, name)).intValue();
    }

    @After
    public void paintedWithoutErrors()
    {
        assertFalse(Phone.paintFailed());
    }

    @Test
    public void listShowsTheSavedProgressAndScrolls()
    {
        StageSelectScene scene = openList(PROGRESS);
        // lastOpenStage counts from 0, so 2 means stage 3, the last open stage in PROGRESS. Stage
        // 2's triple gives 2 stars and state 1.
        assertEquals(2, Game.lastOpenStage);
        assertTrue(Game.stageOpen[2]);
        assertFalse(Game.stageOpen[3]);
        assertEquals(2, Game.stageStars[1][0]);
        assertEquals(1, Game.stageStates[1]);
        int rows = at(scene, "visibleRows");
        assertTrue(rows >= 3 && rows < 10);
        // rows - 1 presses down move the cursor to the last visible row without scrolling.
        for (int i = 1; i < rows; i++)
        {
            Phone.press(-2);
        }
        assertEquals(rows - 1, at(scene, "cursorRow"));
        assertEquals(0, at(scene, "scrollRow"));
        // past the last visible row the window scrolls, and stops at stage 10
        Phone.press(-2, -2, -2, -2, -2, -2, -2, -2, -2, -2);
        assertEquals(rows - 1, at(scene, "cursorRow"));
        // Ten more presses scroll until stage 10 is the bottom row. With 5 visible rows, for
        // example, scrollRow stops at 10 - 5 = 5 and the extra presses change nothing.
        assertEquals(10 - rows, at(scene, "scrollRow"));
        assertEquals(9, at(scene, "arrowFrame"));
        Phone.press(-1);
        assertEquals(rows - 2, at(scene, "cursorRow"));
        assertEquals(8, at(scene, "arrowFrame"));
    }

    @Test
    public void firstVisitSavesTheFirstState() throws RecordStoreException
    {
        Phone.start();
        try
        {
            // The delete fails when no store exists yet, and that case is ignored.
            RecordStore.deleteRecordStore("progress");
        }
        catch (RecordStoreNotFoundException e)
        {
            // no progress yet
        }
        // a start reads the empty store it creates, and closes it
        Phone.start();
        // This second delete removes the store that the start left behind, so openList's start
        // finds no record.
        RecordStore.deleteRecordStore("progress");
        // a new start knows no progress yet
        Game.stageOpen = new boolean[] { true, false, false, false, false, false, false, false, false, false };
        // Game's statics keep their values from earlier tests in this JVM, so the arrays are set
        // back to a first run by hand.
        Game.stageStars = new int[10][1];
        Game.stageStates = new int[10];
        openList(null);
        byte[] first = new byte[30];
        first[0] = 1;
        // With no record to read, the stage list saves the first state: 30 bytes with only stage
        // 1's open byte set, also kept in stageRecords[0].
        assertArrayEquals(first, this.store.loadRecord("progress"));
        assertArrayEquals(first, Game.stageRecords[0]);
        assertEquals(0, Game.lastOpenStage);
        Phone.press(-7);
        Phone.await(() -> Phone.screen() instanceof IntroScreen, 5);
        // Back from the list lands on menu item 1 with the menu active.
        assertEquals(1, (byte) (Byte) Phone.field(Phone.screen(), "menuIndex"));
        assertEquals(4, (byte) (Byte) Phone.field(Phone.screen(), "subState"));
    }

    @Test
    public void openStageShowsItsIntroThenAsksForTheStage()
    {
        StageSelectScene scene = openList(PROGRESS);
        // Down and then key '5' (53) open stage 2's intro, phase 1, instead of the stage itself.
        Phone.press(-2, 53);
        assertEquals(1, at(scene, "phase"));
        assertEquals(2, Game.selectedStage);
        assertNotNull(Phone.field(scene, "stageWordImage"));
        // the picture fills its place under the title box, down to the text box
        Image shot = Image.createImage(Game.screenWidth, Game.screenHeight);
        // paint is called directly into an off-screen image so that its pixels can be read.
        Phone.game().paint(shot.getGraphics());
        Image picture = (Image) Phone.field(scene, "introduceImage");
        DialogRect panel = (DialogRect) Phone.field(scene, "panelRect");
        DialogRect title = (DialogRect) Phone.field(scene, "introRect");
        // The picture's rows start below the title box plus a gap of 5 px at 320 px high. They end
        // at the picture's height or at the text box, whichever comes first.
        int top = title.y + title.height + 5 * Game.screenHeight / 320;
        int bottom = Math.min(top + picture.getHeight(), ((DialogRect) Phone.field(scene, "wordRect")).y);
        int[] colour = new int[1];
        int[] row = new int[picture.getWidth()];
        // The picture's top-left pixel gives the colour that more than half of each drawn row must
        // match.
        picture.getRGB(colour, 0, 1, 0, 0, 1, 1);
        for (int y = top; y < bottom; y++)
        {
            // Each row is read centred in the panel and is as wide as the picture.
            shot.getRGB(row, 0, row.length, panel.x + (panel.width - row.length) / 2, y, row.length, 1);
            // scan lines and sparks cross it here and there
            assertTrue("row " + y, Arrays.stream(row).filter(c -> c == colour[0]).count() > row.length / 2);
        }
        Phone.press(-2, -2, -2);
        // Three steps down give 48, 16 px per step. Key '8' (56) then stops at 54 rather than
        // going on, and four steps up plus key '2' bring the offset back to 0.
        assertEquals(48, at(scene, "scrollY"));
        Phone.press(56);
        assertEquals(100 - 46, at(scene, "scrollY"));
        Phone.press(-1, -1, -1, -1, 50);
        assertEquals(0, at(scene, "scrollY"));
        // Key -11 closes the intro and returns to the list, phase 0.
        Phone.press(-11);
        assertEquals(0, at(scene, "phase"));
        // Fire opens the intro again, and a second fire asks for screen 10 with stage 2 still
        // selected.
        Phone.press(-5, -5);
        // screen 10, the stage itself, is not in this program: the request is dropped
        assertEquals(10, Navigation.target);
        assertFalse(Navigation.pending);
        assertEquals(2, Game.selectedStage);
        assertTrue(Game.launchRequested);
        assertTrue(Phone.screen() == scene);
    }

    @Test
    public void closedStageOpensTheBoxNotTheIntro()
    {
        StageSelectScene scene = openList(PROGRESS);
        // The music must be seen playing first, so that its stop when the box opens can be
        // observed.
        Phone.await(Phone::musicPlaying, 5);
        Phone.press(-2, -2, -2, -2, -5);
        // Four presses down from stage 1 select stage 5, which PROGRESS leaves closed.
        assertEquals(5, Game.selectedStage);
        assertEquals(0, at(scene, "phase"));
        assertTrue(Game.inMenu);
        StageMenu box = (StageMenu) Phone.field(scene, "stageMenu");
        assertEquals(1, box.state);
        assertTrue(box.getTitle().contains("5"));
        assertFalse(Phone.musicPlaying());
        // keys go to the box while it is up
        Phone.press(-2);
        assertEquals(3, at(scene, "cursorRow"));
        Phone.press(-7);
        // Back closes the box and restores the music flag held in Game.pendingMusic, which is on
        // here.
        assertFalse(Game.inMenu);
        assertEquals(0, box.state);
        assertTrue(Game.soundToggle);
        assertTrue(Phone.musicPlaying());
        // The box only gives information: stage 5 stays closed.
        assertFalse(Game.stageOpen[4]);
        // confirm shows the whole text, confirm again past its last page closes the box
        Phone.press(-5, -5);
        assertTrue(Game.inMenu);
        Phone.press(-5);
        assertFalse(Game.inMenu);
        assertEquals(0, at(scene, "phase"));
    }
}
