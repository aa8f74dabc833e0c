import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The full-screen canvas and its loop. The loop switches screens when Navigation.pending is set
 * (1 IntroScreen, 3 AboutScreen, 8 OptionScreen, 9 StageSelectScene), updates the current screen
 * and repaints it about 12 times a second. Paint and keys come on the host's thread and go to the
 * current screen. The static members are the state and helpers that the screens share.
 */
public final class Game extends Canvas implements Runnable
{
    // ---- screen and text ----
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    /** Width of one CJK character of font. */
    public static int charWidth;
    public static int lineHeight;
    public static int sideMargin = 10;
    public static int margin = 6;

    public static GameMIDlet midlet;
    public static SoundPlayer soundPlayer;

    /** The value handed to the next screen, set right before a screen navigates. */
    public static int mode;

    // ---- settings ----
    /** Music on. */
    public static boolean soundToggle = true;

    // ---- progress of the ten stages ----
    /** Stage i is open; at first only stage 1. */
    public static boolean[] stageOpen = { true, false, false, false, false, false, false, false, false, false };
    public static int[][] stageStars = new int[10][1];
    /** Frame 0 to 2 of the state column. */
    public static int[] stageStates = new int[10];
    public static byte lastOpenStage;
    /** 1-based. */
    public static int selectedStage;
    /** stageRecords[0] is the progress record as last read or saved, null when there is none. */
    public static byte[][] stageRecords = new byte[1][];

    // ---- stage select ----
    public static boolean inMenu;
    public static boolean pendingMusic;
    public static boolean locked;
    public static int menuState;

    // ---- written here, read only by screens this program does not hold ----
    public static boolean saveExists;
    public static boolean soundSetting;
    public static boolean running;
    public static boolean resumeFlag;
    public static boolean leaving;
    public static boolean refreshFlag;
    public static boolean needsRefresh;
    public static boolean exitRequested;
    public static boolean launchRequested;
    public static boolean playRequested;
    public static int introTick;
    public static boolean volumeOn;

    private static final String SETTINGS_STORE = "settings";
    private static final String PROGRESS_STORE = "progress";
    private static final RecordStoreHelper records = new RecordStoreHelper();
    private static final Random random = new Random();
    /** Keeps keys and paint out of a screen switch, and an ended loop out of a new one. */
    private static final Object LOCK = new Object();

    private volatile boolean looping;
    private int current;
    private IntroScreen intro;
    private GameScreen about;
    private OptionScreen options;
    private StageSelectScene stageSelect;

    public Game(GameMIDlet owner)
    {
        setFullScreenMode(true);
        synchronized (LOCK)
        {
            midlet = owner;
            screenWidth = getWidth();
            screenHeight = getHeight();
            font = Font.getDefaultFont();
            charWidth = font.charWidth('\u4e2d');
            lineHeight = font.getHeight();
            soundPlayer = new SoundPlayer();
            byte[] settings = records.loadRecord(SETTINGS_STORE);
            if (settings != null)
            {
                soundToggle = settings[0] != 0;
                soundPlayer.volumeLevel = settings[1];
            }
            // progress too: the stage select looks for the last open stage before it reads the record
            loadProgress();
            // the intro plays first
            mode = 1;
            Navigation.target = 1;
            Navigation.pending = true;
        }
    }

    public final void start()
    {
        this.looping = true;
        new Thread(this).start();
    }

    public final void stop()
    {
        this.looping = false;
    }

    public final void run()
    {
        while (this.looping)
        {
            synchronized (LOCK)
            {
                if (!this.looping)
                {
                    break;
                }
                if (Navigation.pending)
                {
                    switchScreen();
                }
                switch (this.current)
                {
                case 1: this.intro.update(); break;
                case 3: this.about.update(); break;
                case 8: this.options.update(); break;
                default:
                }
            }
            repaint();
            serviceRepaints();
            try
            {
                Thread.sleep(80);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Releases the current screen and loads a new one for Navigation.target. Ids of screens this
     * program does not hold (2, 10) are dropped and the current screen stays.
     */
    private void switchScreen()
    {
        Navigation.pending = false;
        int next = Navigation.target;
        if (next != 1 && next != 3 && next != 8 && next != 9)
        {
            return;
        }
        switch (this.current)
        {
        case 1: this.intro.release(); this.intro = null; break;
        case 3: this.about.release(); this.about = null; break;
        case 8: this.options.release(); this.options = null; break;
        case 9: this.stageSelect.release(); this.stageSelect = null; break;
        default:
        }
        this.current = next;
        switch (next)
        {
        case 1: this.intro = new IntroScreen(); this.intro.load(); break;
        case 3: this.about = new AboutScreen(); this.about.load(); break;
        case 8: this.options = new OptionScreen(); this.options.init(); break;
        default: this.stageSelect = new StageSelectScene(); this.stageSelect.init();
        }
    }

    protected void paint(Graphics g)
    {
        synchronized (LOCK)
        {
            switch (this.current)
            {
            case 1: this.intro.paint(g); break;
            case 3: this.about.paint(g); break;
            case 8: this.options.paint(g); break;
            case 9: this.stageSelect.paint(g); break;
            default:
            }
        }
    }

    protected void keyPressed(int keyCode)
    {
        synchronized (LOCK)
        {
            switch (this.current)
            {
            case 1: this.intro.onKeyPressed(keyCode); break;
            case 3: this.about.onKey(keyCode); break;
            case 8: this.options.handleKey(keyCode); break;
            case 9: this.stageSelect.onKey(keyCode); break;
            default:
            }
        }
    }

    protected void hideNotify()
    {
        synchronized (LOCK)
        {
            if (this.current == 9)
            {
                this.stageSelect.pauseBackground();
            }
        }
    }

    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage("/png/" + name + ".png");
        }
        catch (IOException e)
        {
            System.out.println("loadImage " + name + ": " + e);
            return null;
        }
    }

    /**
     * Draws the part sx, sy, sw, sh of img with its top-left at x, y. The part is first cut to
     * the image, since MIDP throws for a region past its edge.
     */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int x, int y)
    {
        sw = Math.min(sw, img.getWidth() - sx);
        sh = Math.min(sh, img.getHeight() - sy);
        if (sw > 0 && sh > 0)
        {
            g.drawRegion(img, sx, sy, sw, sh, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** 0 to n - 1. */
    public static int randomInt(int n)
    {
        return random.nextInt(n);
    }

    /** Saves the settings: music on and the volume level. */
    public static void saveSettings()
    {
        records.saveRecord(SETTINGS_STORE, new byte[] { (byte) (soundToggle ? 1 : 0), (byte) soundPlayer.volumeLevel });
    }

    /** Reads the progress record into stageRecords[0] and, where there is one, the stage arrays. */
    public static void loadProgress()
    {
        byte[] record = records.loadRecord(PROGRESS_STORE);
        stageRecords[0] = record;
        for (int i = 0; record != null && i < stageOpen.length; i++)
        {
            stageOpen[i] = record[i * 3] != 0;
            stageStars[i][0] = record[i * 3 + 1];
            stageStates[i] = record[i * 3 + 2];
        }
    }

    /** Saves the stage arrays as the progress record: open, stars and state for each stage. */
    public static void saveProgress()
    {
        byte[] record = new byte[stageOpen.length * 3];
        for (int i = 0; i < stageOpen.length; i++)
        {
            record[i * 3] = (byte) (stageOpen[i] ? 1 : 0);
            record[i * 3 + 1] = (byte) stageStars[i][0];
            record[i * 3 + 2] = (byte) stageStates[i];
        }
        records.saveRecord(PROGRESS_STORE, record);
        stageRecords[0] = record;
    }

    /** Clears the progress: only stage 1 open, no stars, state 0; and saves it. */
    public static void clearProgress()
    {
        for (int i = 0; i < stageOpen.length; i++)
        {
            stageOpen[i] = i == 0;
            stageStars[i][0] = 0;
            stageStates[i] = 0;
        }
        saveProgress();
    }

    /** Before exit: releases the sound player. */
    public static void resetAll()
    {
        soundPlayer.release();
    }
}
