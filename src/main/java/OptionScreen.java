/*
 * Runs an options screen with up to three selectable rows, a volume panel and a clear-progress
 * notice. The host calls init once, then handleKey, update and paint repeatedly, and finally
 * release. handleKey reads each key against the current state (0 browsing rows, 1 notice open, 2
 * volume panel open). It changes selectedIndex, starts slide flags, or edits Game and Navigation
 * globals. update advances the slide timers, moves the panel rectangles, lays out the three button
 * rectangles from selectedIndex and runs a pending progress clear. paint only reads these fields,
 * so the rows it draws are the ones the latest update laid out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all images, rectangles and flags as instance fields. paint and update dereference the
 * images and rectangles without null checks, so both rely on init having run and release not
 * having run since.
 */
public final class OptionScreen {
    /**
     * Loaded by init and set to null by release. setGameWordImage, yellowArrowImage,
     * rowArrowImage, volumeImage, topTitleImage and bottomImage are used as sprite sheets: paint
     * cuts sub-rectangles out of them with Game.drawRegion instead of drawing them whole.
     */
    private Image iconImage, backgroundImage, bottomImage, shadowImage, rectImage, yellowArrowImage,
            rowArrowImage, setGameIconImage, topTitleImage, volumeImage, setGameWordImage,
            noticeCleanImage, cleanOKImage;

    /**
     * Created and activated in init, updated at the start of every update and painted first by
     * paint, then released in release.
     */
    private MenuController menu;
    /**
     * mainFrame, volumeBar and noticeBox get their size and position in init. The three button
     * rectangles are only allocated there and are laid out by update from selectedIndex. The slide
     * animations in update shift volumeBar.y and noticeBox.y.
     */
    public DialogRect mainFrame,
            topButtonRect,
            midButtonRect,
            bottomButtonRect,
            volumeBar,
            noticeBox;

    /**
     * handleKey sets 1 or 2 at once when a panel opens. update sets 0 only after a slide-up
     * finishes, so state still reads 1 or 2 while a panel is closing.
     */
    public byte state;

    /**
     * Focused row: 0 top, 1 middle, 2 bottom. handleKey keeps it within 0..2, and within 1..2 when
     * Game.mode is 1.
     */
    public byte selectedIndex;
    /**
     * The focused row is 4 px taller than the others. Both heights derive from a quarter of
     * setGameWordImage's height, the height of one label row in that sheet. Both widths are
     * computed as 180/320 of the screen width, for example 180 px on a 320-wide screen.
     */
    public int selectedButtonHeight, normalButtonHeight,
            wideButtonWidth, narrowButtonWidth;
    /**
     * Each flag stays set for three update calls; update moves volumeBar.y during the first two
     * and clears the flag on the third.
     */
    public boolean volumeSlideDown, volumeSlideUp;
    /**
     * Counts update calls during a volume slide and returns to 0 when the slide ends.
     */
    public int volumeAnimTimer;
    /**
     * Same three-call scheme as the volume flags, applied to noticeBox.y.
     */
    public boolean noticeSlideDown, noticeSlideUp;
    public int noticeAnimTimer;
    /**
     * 0 shows the clear prompt and any value above 0 shows the confirmation image. The first
     * confirm in state 1 raises it to 1, and the end of a notice slide-up resets it to 0.
     */
    public int noticeState;
    /**
     * Set by the first confirm in the notice. While it is set, the back keys neither close the
     * notice nor leave the screen from Game.mode 0. The next update call consumes it.
     */
    public boolean pendingClear;

    /**
     * Loads the images first, because the size code below reads image heights right after loading.
     * Every size is derived from the screen and image dimensions, so the layout scales with the
     * display.
     */
    public final void init() {
        iconImage = Game.loadImage("allUse_icon");
        backgroundImage = Game.loadImage("allUse_Sniperscope");
        bottomImage = Game.loadImage("allUse_Bottom");
        shadowImage = Game.loadImage("allUse_Shadow");
        rectImage = Game.loadImage("allUse_rect");
        yellowArrowImage = Game.loadImage("allUse_yellowArrow");
        rowArrowImage = Game.loadImage("allUse_rowArrow");
        setGameIconImage = Game.loadImage("setGame_icon");
        topTitleImage = Game.loadImage("selectStage_topTitle");
        volumeImage = Game.loadImage("volume");
        setGameWordImage = Game.loadImage("setGame_word");
        noticeCleanImage = Game.loadImage("noticClean");
        cleanOKImage = Game.loadImage("cleanOK");

        mainFrame = new DialogRect();
        // On a 320x240 screen the frame is 254x153 at (33, 59). On 240x320 it is 190x204 at (25,
        // 78), because integer division truncates 190.5 and 78.67.
        mainFrame.width = Game.screenWidth * 254 / 320;
        mainFrame.height = Game.screenHeight * 153 / 240;
        mainFrame.x = (Game.screenWidth - mainFrame.width) / 2;
        mainFrame.y = Game.screenHeight * 59 / 240;

        topButtonRect = new DialogRect();
        midButtonRect = new DialogRect();
        bottomButtonRect = new DialogRect();

        // Starts in browsing mode with no panel open and no slide running.
        state = 0;

        // In Game.mode 1 the top row is hidden, so selection starts on row 1.
        if (Game.mode == 1) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        pendingClear = false;
        // One label row of setGameWordImage is a quarter of its height. With an 80 px sheet, the
        // focused button is 26 px tall and the others 22 px.
        selectedButtonHeight = (setGameWordImage.getHeight() / 4) + 6;
        normalButtonHeight = (setGameWordImage.getHeight() / 4) + 2;

        wideButtonWidth = 180 * Game.screenWidth / 320;
        narrowButtonWidth = 180 * Game.screenWidth / 320;

        volumeBar = new DialogRect();
        volumeBar.width = wideButtonWidth;
        // The margin is 20/320 of the screen height, which is 15 px on a 240-tall screen.
        volumeBar.height = volumeImage.getHeight() + (Game.screenHeight * 20 / 320);
        volumeBar.x = (Game.screenWidth - volumeBar.width) / 2;
        // Starts at the same 164/240 height that update gives the bottom row. The slide-down then
        // carries it 20 px lower.
        volumeBar.y = Game.screenHeight * 164 / 240;

        noticeBox = new DialogRect();
        noticeBox.width = wideButtonWidth;
        // The expression evaluates left to right. On a 240-tall screen it is 1200 * 6 / 320 = 22
        // px of margin after truncation.
        noticeBox.height = noticeCleanImage.getHeight() + (5 * Game.screenHeight * 6 / 320);
        noticeBox.x = (Game.screenWidth - noticeBox.width) / 2;
        // Its top edge equals the top row's unfocused y, so the notice opens over the top row and
        // then slides 20 px down.
        noticeBox.y = Game.screenHeight * 95 / 240;

        // The menu is made active and visible only here; nothing else in this screen changes those
        // two flags.
        menu = new MenuController();
        menu.init();
        menu.active = true;
        menu.visible = true;
    }

    /**
     * Drops every image and rectangle so they can be collected, releases the menu and
     * Game.soundPlayer, then asks the VM to collect. After this call, paint and update would hit
     * null fields until init runs again.
     */
    public final void release() {
        iconImage = null;
        backgroundImage = null;
        bottomImage = null;
        shadowImage = null;
        rectImage = null;
        yellowArrowImage = null;
        rowArrowImage = null;
        setGameIconImage = null;
        topTitleImage = null;
        volumeImage = null;
        setGameWordImage = null;
        noticeCleanImage = null;
        cleanOKImage = null;

        mainFrame = null;
        topButtonRect = null;
        midButtonRect = null;
        bottomButtonRect = null;
        volumeBar = null;
        noticeBox = null;

        // The null check lets release run a second time without touching a released menu.
        if (menu != null) {
            menu.release();
            menu = null;
        }
        // Game.soundPlayer is a static shared field, so releasing it here affects every other user
        // of that player.
        if (Game.soundPlayer != null) {
            Game.soundPlayer.release();
        }
        System.gc();
    }

    /**
     * Draws back to front: menu, background scope, title, frame, the three rows, then any open
     * panel and the soft-key strip, so panels cover the rows. The button rectangles come from
     * update, so update must have run before the first paint.
     */
    public final void paint(Graphics g) {
        int yOffset = 0;
        g.setFont(Game.font);

        menu.paint(g);
        g.drawImage(backgroundImage, 0, 0, 0);
        g.drawImage(setGameIconImage,
                Game.screenWidth - (setGameIconImage.getWidth() * 5 / 4),
                ((backgroundImage.getHeight() * 59 / 105) + (Game.screenHeight * 4 / 320)) - setGameIconImage.getHeight(),
                0);
        // Cuts the third fifth of topTitleImage, starting at 2/5 of its height and one fifth tall.
        // It centres that strip vertically in a band 27/105 of the background height that starts
        // at 32/105, then lifts it 8 px.
        Game.drawRegion(g, topTitleImage,
                0, topTitleImage.getHeight() * 2 / 5,
                topTitleImage.getWidth(), topTitleImage.getHeight() / 5,
                19 + (backgroundImage.getWidth() * 33 / 240),
                ((backgroundImage.getHeight() * 27 / 105)
                        - (topTitleImage.getHeight() / 5)) / 2
                        + (backgroundImage.getHeight() * 32 / 105) - 8);

        // The outline is drawn at the full size. The black fill starts 1 px in with width and
        // height minus 1, so it stops just inside the right and bottom edges and the outline stays
        // visible on all four sides.
        g.setColor(175, 163, 130);
        g.drawRect(mainFrame.x, mainFrame.y, mainFrame.width, mainFrame.height);
        g.setColor(0, 0, 0);
        g.fillRect(mainFrame.x + 1, mainFrame.y + 1, mainFrame.width - 1, mainFrame.height - 1);
        // Centres iconImage horizontally in the frame, 3/320 of the screen height below its top.
        g.drawImage(iconImage,
                ((mainFrame.width - iconImage.getWidth()) / 2) + mainFrame.x,
                mainFrame.y + (Game.screenHeight * 3 / 320),
                0);
        g.drawImage(rectImage,
                mainFrame.x + (Game.screenWidth * 6 / 240),
                mainFrame.y + mainFrame.height - rectImage.getHeight() - (Game.screenHeight * 5 / 320),
                0);
        g.drawImage(shadowImage,
                253 * Game.screenWidth / 320,
                55 * Game.screenHeight / 240,
                0);

        // In Game.mode 1 the top button is skipped. The two lower buttons and the volume panel
        // are drawn 20 px higher to close the gap.
        if (Game.mode != 1) {
            g.setColor(85, 79, 64);
            g.drawRect(topButtonRect.x, topButtonRect.y, topButtonRect.width, topButtonRect.height);
            // The focused top row uses the right half of label row 0 of setGameWordImage, flanked
            // by two copies of each half of yellowArrowImage. The unfocused top row uses the left
            // half, flanked by single rowArrowImage cells.
            if (selectedIndex == 0) {
                Game.drawRegion(g, setGameWordImage,
                        setGameWordImage.getWidth() / 2, 0, setGameWordImage.getWidth() / 2, setGameWordImage.getHeight() / 4,
                        topButtonRect.x + (topButtonRect.width - (setGameWordImage.getWidth() / 2)) / 2,
                        topButtonRect.y + (topButtonRect.height - (setGameWordImage.getHeight() / 4)) / 2);
                // The right half of yellowArrowImage is drawn twice side by side at the left end,
                // and the left half twice at the right end. Each pair is offset by half the arrow
                // width and inset 8/240 of the screen width from the row edge.
                Game.drawRegion(g, yellowArrowImage,
                        yellowArrowImage.getWidth() / 2, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                        topButtonRect.x + (Game.screenWidth * 8 / 240),
                        topButtonRect.y + (topButtonRect.height - yellowArrowImage.getHeight()) / 2);
                Game.drawRegion(g, yellowArrowImage,
                        yellowArrowImage.getWidth() / 2, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                        topButtonRect.x + (Game.screenWidth * 8 / 240) + (yellowArrowImage.getWidth() / 2),
                        topButtonRect.y + (topButtonRect.height - yellowArrowImage.getHeight()) / 2);
                Game.drawRegion(g, yellowArrowImage,
                        0, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                        topButtonRect.x + topButtonRect.width - (Game.screenWidth * 8 / 240) - (yellowArrowImage.getWidth() / 2),
                        topButtonRect.y + (topButtonRect.height - yellowArrowImage.getHeight()) / 2);
                Game.drawRegion(g, yellowArrowImage,
                        0, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                        topButtonRect.x + topButtonRect.width - (Game.screenWidth * 8 / 240) - yellowArrowImage.getWidth(),
                        topButtonRect.y + (topButtonRect.height - yellowArrowImage.getHeight()) / 2);
            } else {
                // The arrows here are quarter-width cells of rowArrowImage: the second quarter at
                // the left and the first quarter at the right, each inset 3/240 of the screen
                // width.
                Game.drawRegion(g, setGameWordImage,
                        0, 0, setGameWordImage.getWidth() / 2, setGameWordImage.getHeight() / 4,
                        topButtonRect.x + (topButtonRect.width - (setGameWordImage.getWidth() / 2)) / 2,
                        topButtonRect.y + (topButtonRect.height - ((setGameWordImage.getHeight() / 4))) / 2);
                Game.drawRegion(g, rowArrowImage,
                        rowArrowImage.getWidth() / 4, 0, rowArrowImage.getWidth() / 4, rowArrowImage.getHeight(),
                        topButtonRect.x + (Game.screenWidth * 3 / 240),
                        topButtonRect.y + (topButtonRect.height - rowArrowImage.getHeight()) / 2);
                Game.drawRegion(g, rowArrowImage,
                        0, 0, rowArrowImage.getWidth() / 4, rowArrowImage.getHeight(),
                        topButtonRect.x + topButtonRect.width - (Game.screenWidth * 3 / 240) - (rowArrowImage.getWidth() / 4),
                        topButtonRect.y + (topButtonRect.height - rowArrowImage.getHeight()) / 2);
            }
        } else {
            // update never applies this offset. Each lower-row draw below subtracts it at draw
            // time, and paintVolume applies the same 20 px for the panel.
            yOffset = 20;
        }

        g.setColor(85, 79, 64);
        g.drawRect(midButtonRect.x, midButtonRect.y - yOffset, midButtonRect.width, midButtonRect.height);
        // The focused middle row draws, left to right: the quarter-wide label at (W/2, H/4) of
        // setGameWordImage, a left arrow, a 1/8-wide cell chosen by Game.soundToggle, and a right
        // arrow. The label x centres a run 3/8 of the sheet width plus three arrow widths wide.
        if (selectedIndex == 1) {
            Game.drawRegion(g, setGameWordImage,
                    setGameWordImage.getWidth() / 2, setGameWordImage.getHeight() / 4, setGameWordImage.getWidth() / 4, setGameWordImage.getHeight() / 4,
                    midButtonRect.x + (midButtonRect.width - ((setGameWordImage.getWidth() * 3 / 8) + (3 * yellowArrowImage.getWidth()))) / 2,
                    midButtonRect.y + (midButtonRect.height - setGameWordImage.getHeight() / 4) / 2 - yOffset);
            Game.drawRegion(g, yellowArrowImage,
                    0, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                    midButtonRect.x + (midButtonRect.width + (setGameWordImage.getWidth() / 8) - (yellowArrowImage.getWidth())) / 2,
                    midButtonRect.y + (midButtonRect.height - yellowArrowImage.getHeight()) / 2 - yOffset);

            // The cell comes from label row 2 when Game.soundToggle is false and from row 1 when
            // it is true. Both are taken at 7/8 of the sheet width, the focused column.
            if (!Game.soundToggle) {
                Game.drawRegion(g, setGameWordImage,
                        setGameWordImage.getWidth() * 7 / 8, setGameWordImage.getHeight() * 2 / 4, setGameWordImage.getWidth() / 8, setGameWordImage.getHeight() / 4,
                        midButtonRect.x + (midButtonRect.width + (setGameWordImage.getWidth() / 8) + (yellowArrowImage.getWidth())) / 2,
                        midButtonRect.y + (midButtonRect.height - setGameWordImage.getHeight() / 4) / 2
                        - yOffset);
            } else {
                Game.drawRegion(g, setGameWordImage,
                        setGameWordImage.getWidth() * 7 / 8, setGameWordImage.getHeight() / 4, setGameWordImage.getWidth() / 8, setGameWordImage.getHeight() / 4,
                        midButtonRect.x + (midButtonRect.width + (setGameWordImage.getWidth() / 8) + (yellowArrowImage.getWidth())) / 2,
                        midButtonRect.y + (midButtonRect.height - setGameWordImage.getHeight() / 4) / 2
                        - yOffset);
            }
            Game.drawRegion(g, yellowArrowImage,
                    yellowArrowImage.getWidth() / 2, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                    midButtonRect.x + (midButtonRect.width + (setGameWordImage.getWidth() * 3 / 8) + (2 * yellowArrowImage.getWidth())) / 2,
                    midButtonRect.y + (midButtonRect.height - yellowArrowImage.getHeight()) / 2 - yOffset);
        } else {
            // The unfocused middle row takes its label from the left edge of row 1. The run is
            // centred as if half the sheet width wide, with the label at its start and the toggle
            // cell 3/8 of the sheet width into it.
            Game.drawRegion(g, setGameWordImage,
                    0, setGameWordImage.getHeight() / 4, setGameWordImage.getWidth() / 4, setGameWordImage.getHeight() / 4,
                    midButtonRect.x + (midButtonRect.width - (setGameWordImage.getWidth() / 2)) / 2,
                    midButtonRect.y + (midButtonRect.height - setGameWordImage.getHeight() / 4) / 2
                    - yOffset);
            if (!Game.soundToggle) {
                // Unfocused toggle cells sit at 3/8 of the sheet width: row 2 when
                // Game.soundToggle is false, row 1 when it is true.
                Game.drawRegion(g, setGameWordImage,
                        setGameWordImage.getWidth() * 3 / 8, setGameWordImage.getHeight() * 2 / 4, setGameWordImage.getWidth() / 8, setGameWordImage.getHeight() / 4,
                        midButtonRect.x + (midButtonRect.width - (setGameWordImage.getWidth() * 4 / 8)) / 2 + (setGameWordImage.getWidth() * 3 / 8),
                        midButtonRect.y + (midButtonRect.height - setGameWordImage.getHeight() / 4) / 2
                        - yOffset);
            } else {
                Game.drawRegion(g, setGameWordImage,
                        setGameWordImage.getWidth() * 3 / 8, setGameWordImage.getHeight() / 4, setGameWordImage.getWidth() / 8, setGameWordImage.getHeight() / 4,
                        midButtonRect.x + (midButtonRect.width - (setGameWordImage.getWidth() * 4 / 8)) / 2 + (setGameWordImage.getWidth() * 3 / 8),
                        midButtonRect.y + (midButtonRect.height - setGameWordImage.getHeight() / 4) / 2
                        - yOffset);
            }
            Game.drawRegion(g, rowArrowImage,
                    rowArrowImage.getWidth() / 4, 0, rowArrowImage.getWidth() / 4, rowArrowImage.getHeight(),
                    midButtonRect.x + (Game.screenWidth * 3 / 240),
                    midButtonRect.y + (midButtonRect.height - rowArrowImage.getHeight()) / 2 - yOffset);
            Game.drawRegion(g, rowArrowImage,
                    0, 0, rowArrowImage.getWidth() / 4, rowArrowImage.getHeight(),
                    midButtonRect.x + midButtonRect.width - (Game.screenWidth * 3 / 240) - (rowArrowImage.getWidth() / 4),
                    midButtonRect.y + (midButtonRect.height - rowArrowImage.getHeight()) / 2 - yOffset);
        }

        g.setColor(85, 79, 64);
        g.drawRect(bottomButtonRect.x, bottomButtonRect.y - yOffset, bottomButtonRect.width, bottomButtonRect.height);
        // Same layout as the top row, using label row 3 of setGameWordImage: the right half when
        // focused, the left half otherwise.
        if (selectedIndex == 2) {
            Game.drawRegion(g, setGameWordImage,
                    setGameWordImage.getWidth() / 2, setGameWordImage.getHeight() * 3 / 4, setGameWordImage.getWidth() / 2, setGameWordImage.getHeight() / 4,
                    bottomButtonRect.x + (bottomButtonRect.width - (setGameWordImage.getWidth() / 2)) / 2,
                    bottomButtonRect.y + (bottomButtonRect.height - (setGameWordImage.getHeight() / 4)) / 2
                    - yOffset);
            Game.drawRegion(g, yellowArrowImage,
                    yellowArrowImage.getWidth() / 2, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                    bottomButtonRect.x + (Game.screenWidth * 8 / 240),
                    bottomButtonRect.y + (bottomButtonRect.height - yellowArrowImage.getHeight()) / 2 - yOffset);
            Game.drawRegion(g, yellowArrowImage,
                    yellowArrowImage.getWidth() / 2, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                    bottomButtonRect.x + (Game.screenWidth * 8 / 240) + (yellowArrowImage.getWidth() / 2),
                    bottomButtonRect.y + (bottomButtonRect.height - yellowArrowImage.getHeight()) / 2 - yOffset);
            Game.drawRegion(g, yellowArrowImage,
                    0, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                    bottomButtonRect.x + bottomButtonRect.width - (Game.screenWidth * 8 / 240) - (yellowArrowImage.getWidth() / 2),
                    bottomButtonRect.y + (bottomButtonRect.height - yellowArrowImage.getHeight()) / 2 - yOffset);
            Game.drawRegion(g, yellowArrowImage,
                    0, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                    bottomButtonRect.x + bottomButtonRect.width - (Game.screenWidth * 8 / 240) - yellowArrowImage.getWidth(),
                    bottomButtonRect.y + (bottomButtonRect.height - yellowArrowImage.getHeight()) / 2 - yOffset);
        } else {
            Game.drawRegion(g, setGameWordImage,
                    0, setGameWordImage.getHeight() * 3 / 4, setGameWordImage.getWidth() / 2, setGameWordImage.getHeight() / 4,
                    bottomButtonRect.x + (bottomButtonRect.width - (setGameWordImage.getWidth() / 2)) / 2,
                    bottomButtonRect.y + (bottomButtonRect.height - (setGameWordImage.getHeight() / 4)) / 2
                    - yOffset);
            Game.drawRegion(g, rowArrowImage,
                    rowArrowImage.getWidth() / 4, 0, rowArrowImage.getWidth() / 4, rowArrowImage.getHeight(),
                    bottomButtonRect.x + (Game.screenWidth * 3 / 240),
                    bottomButtonRect.y + (bottomButtonRect.height - rowArrowImage.getHeight()) / 2 - yOffset);
            Game.drawRegion(g, rowArrowImage,
                    0, 0, rowArrowImage.getWidth() / 4, rowArrowImage.getHeight(),
                    bottomButtonRect.x + bottomButtonRect.width - (Game.screenWidth * 3 / 240) - (rowArrowImage.getWidth() / 4),
                    bottomButtonRect.y + (bottomButtonRect.height - rowArrowImage.getHeight()) / 2 - yOffset);
        }

        // Each panel is drawn while open or sliding. The notice is drawn after the volume panel,
        // so it would cover it if both showed.
        if (volumeSlideDown || volumeSlideUp || state == 2) {
            paintVolume(g);
        }
        if (noticeSlideDown || noticeSlideUp || state == 1) {
            paintNotice(g);
        }

        // In state 1 the strip shows the first eighth of bottomImage at the left. Only while the
        // prompt is up (noticeState 0) does it also show the third eighth at the right. In every
        // other state, only the second eighth appears at the right.
        if (state == 1) {
            Game.drawRegion(g, bottomImage,
                    0, 0, bottomImage.getWidth() / 8, bottomImage.getHeight(),
                    0, Game.screenHeight - bottomImage.getHeight());
            if (noticeState == 0) {
                Game.drawRegion(g, bottomImage,
                        bottomImage.getWidth() / 4, 0, bottomImage.getWidth() / 8, bottomImage.getHeight(),
                        Game.screenWidth - (bottomImage.getWidth() / 8),
                        Game.screenHeight - bottomImage.getHeight());
            }
        } else {
            Game.drawRegion(g, bottomImage,
                    bottomImage.getWidth() / 8, 0, bottomImage.getWidth() / 8, bottomImage.getHeight(),
                    Game.screenWidth - (bottomImage.getWidth() / 8),
                    Game.screenHeight - bottomImage.getHeight());
        }
    }

    /**
     * Draws the frame, then five empty slots from the first sixth of volumeImage. Over them it
     * draws one strip starting at the image's second sixth, volumeLevel sixths wide, which covers
     * the first volumeLevel slots. With a 60 px wide image and level 3, the strip is source x 10
     * to 40, 30 px wide, drawn over slots 0 to 2.
     */
    private void paintVolume(Graphics g) {
        int yOffset = 0;
        // Game.mode is read again here so the panel rises by the same 20 px that paint applies to
        // the lower rows.
        if (Game.mode == 1) {
            yOffset = 20;
        }

        g.setColor(85, 79, 64);
        g.drawRect(volumeBar.x, volumeBar.y - yOffset, volumeBar.width, volumeBar.height);
        g.setColor(0, 0, 0);
        g.fillRect(volumeBar.x + 1, (volumeBar.y + 1) - yOffset, volumeBar.width - 1, volumeBar.height - 1);

        for (int i = 0; i < 5; i++) {
            Game.drawRegion(g, volumeImage,
                    0, 0, volumeImage.getWidth() / 6, volumeImage.getHeight(),
                    volumeBar.x + (volumeBar.width - (volumeImage.getWidth() * 5 / 6)) / 2 + (i * (volumeImage.getWidth() / 6)),
                    volumeBar.y + (volumeBar.height - volumeImage.getHeight()) / 2
                    - yOffset);
        }
        Game.drawRegion(g, volumeImage,
                volumeImage.getWidth() / 6, 0, Game.soundPlayer.volumeLevel * volumeImage.getWidth() / 6, volumeImage.getHeight(),
                volumeBar.x + (volumeBar.width - (volumeImage.getWidth() * 5 / 6)) / 2,
                volumeBar.y + (volumeBar.height - volumeImage.getHeight()) / 2
                - yOffset);

        // The arrows sit just outside the five-slot run. The left half of yellowArrowImage starts
        // one full arrow width before the run, and the right half starts half an arrow width after
        // it.
        Game.drawRegion(g, yellowArrowImage,
                0, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                volumeBar.x + (volumeBar.width - (volumeImage.getWidth() * 5 / 6)) / 2 - yellowArrowImage.getWidth(),
                volumeBar.y + (volumeBar.height - yellowArrowImage.getHeight()) / 2 - yOffset);
        Game.drawRegion(g, yellowArrowImage,
                yellowArrowImage.getWidth() / 2, 0, yellowArrowImage.getWidth() / 2, yellowArrowImage.getHeight(),
                volumeBar.x + (volumeBar.width + (volumeImage.getWidth() * 5 / 6)) / 2 + (yellowArrowImage.getWidth() / 2),
                volumeBar.y + (volumeBar.height - yellowArrowImage.getHeight()) / 2 - yOffset);
    }

    /**
     * Draws the notice frame at noticeBox, which the slides move. It centres the prompt image
     * while noticeState is 0 or the confirmation image when it is above 0; a negative noticeState
     * would leave only the empty frame. The clip read on entry is set back before returning.
     */
    private void paintNotice(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.setColor(85, 79, 64);
        g.drawRect(noticeBox.x, noticeBox.y, noticeBox.width, noticeBox.height);
        g.setColor(0, 0, 0);
        g.fillRect(noticeBox.x + 1, noticeBox.y + 1, noticeBox.width - 1, noticeBox.height - 1);

        g.setColor(137, 120, 78);
        if (noticeState == 0) {
            g.drawImage(noticeCleanImage,
                    noticeBox.x + (noticeBox.width - noticeCleanImage.getWidth()) / 2,
                    noticeBox.y + (noticeBox.height - noticeCleanImage.getHeight()) / 2,
                    0);
        } else if (noticeState >= 0) {
            g.drawImage(cleanOKImage,
                    noticeBox.x + (noticeBox.width - cleanOKImage.getWidth()) / 2,
                    noticeBox.y + (noticeBox.height - cleanOKImage.getHeight()) / 2,
                    0);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Runs once per frame: the menu first, then the volume and notice slides, the pending clear,
     * and the button layout for the current selectedIndex.
     */
    public final void update() {
        menu.update();

        // A slide spans three calls. On the first two the timer reaches 1 and 2 and the move below
        // shifts the panel 10 px each time. On the third the timer passes 2, resets, sets state
        // and clears the flag. A slide-down therefore leaves the panel 20 px lower, and a slide-up
        // brings it 20 px back.
        if (volumeSlideDown || volumeSlideUp) {
            volumeAnimTimer++;
            if (volumeAnimTimer > 2) {
                volumeAnimTimer = 0;
                if (volumeSlideDown) {
                    state = 2;
                    volumeSlideDown = false;
                }
                if (volumeSlideUp) {
                    state = 0;
                    volumeSlideUp = false;
                }
            }
        }
        // This must follow the timer block: on the call that ends the slide the flag is already
        // false, so the panel does not move a third time.
        if (volumeSlideDown) {
            volumeBar.y = volumeBar.y + 10;
        }
        if (volumeSlideUp) {
            volumeBar.y = volumeBar.y - 10;
        }

        if (noticeSlideDown || noticeSlideUp) {
            noticeAnimTimer++;
            if (noticeAnimTimer > 2) {
                noticeAnimTimer = 0;
                if (noticeSlideDown) {
                    state = 1;
                    noticeSlideDown = false;
                }
                // Closing the notice also resets noticeState to 0, so the next opening shows the
                // prompt again.
                if (noticeSlideUp) {
                    state = 0;
                    noticeSlideUp = false;
                    noticeState = 0;
                }
            }
        }
        if (noticeSlideDown) {
            noticeBox.y = noticeBox.y + 10;
        }
        if (noticeSlideUp) {
            noticeBox.y = noticeBox.y - 10;
        }
        // This runs on the first update after the confirm key that set the flag. The flag is
        // cleared after the call, so it runs once per confirm.
        if (pendingClear) {
            Game.clearProgress();
            pendingClear = false;
        }

        // Lays the rows on fixed screen fractions 95/240, 129/240 and 164/240. The focused row
        // gets selectedButtonHeight and is lifted by half the height difference so it stays
        // centred on its line. With heights 26 and 22 on a 240-tall screen, a focused middle row
        // sits at y 127 instead of 129.
        if (selectedIndex == 0) {
            topButtonRect.width = wideButtonWidth;
            topButtonRect.height = selectedButtonHeight;
            topButtonRect.x = (Game.screenWidth - topButtonRect.width) / 2;
            topButtonRect.y = Game.screenHeight * 95 / 240
                    - (selectedButtonHeight - normalButtonHeight) / 2;

            midButtonRect.width = narrowButtonWidth;
            midButtonRect.height = normalButtonHeight;
            midButtonRect.x = (Game.screenWidth - midButtonRect.width) / 2;
            midButtonRect.y = Game.screenHeight * 129 / 240;

            bottomButtonRect.width = narrowButtonWidth;
            bottomButtonRect.height = normalButtonHeight;
            bottomButtonRect.x = (Game.screenWidth - bottomButtonRect.width) / 2;
            bottomButtonRect.y = Game.screenHeight * 164 / 240;
        } else if (selectedIndex == 1) {
            topButtonRect.width = narrowButtonWidth;
            topButtonRect.height = normalButtonHeight;
            topButtonRect.x = (Game.screenWidth - topButtonRect.width) / 2;
            topButtonRect.y = Game.screenHeight * 95 / 240;

            midButtonRect.width = wideButtonWidth;
            midButtonRect.height = selectedButtonHeight;
            midButtonRect.x = (Game.screenWidth - midButtonRect.width) / 2;
            midButtonRect.y = (Game.screenHeight * 129 / 240) - (selectedButtonHeight - normalButtonHeight) / 2;

            bottomButtonRect.width = narrowButtonWidth;
            bottomButtonRect.height = normalButtonHeight;
            bottomButtonRect.x = (Game.screenWidth - bottomButtonRect.width) / 2;
            bottomButtonRect.y = Game.screenHeight * 164 / 240;
        } else if (selectedIndex == 2) {
            topButtonRect.width = narrowButtonWidth;
            topButtonRect.height = normalButtonHeight;
            topButtonRect.x = (Game.screenWidth - topButtonRect.width) / 2;
            topButtonRect.y = Game.screenHeight * 95 / 240;

            midButtonRect.width = narrowButtonWidth;
            midButtonRect.height = normalButtonHeight;
            midButtonRect.x = (Game.screenWidth - midButtonRect.width) / 2;
            midButtonRect.y = Game.screenHeight * 129 / 240;

            bottomButtonRect.width = wideButtonWidth;
            bottomButtonRect.height = selectedButtonHeight;
            bottomButtonRect.x = (Game.screenWidth - bottomButtonRect.width) / 2;
            bottomButtonRect.y = (Game.screenHeight * 164 / 240)
                    - (selectedButtonHeight - normalButtonHeight) / 2;
        }
    }

    /**
     * Dispatches on state first, then on the key; codes not listed for a state are ignored. 50,
     * 52, 53, 54 and 56 are the character codes of the digits 2, 4, 5, 6 and 8, each handled the
     * same as the negative code listed beside it.
     */
    public final void handleKey(int keyCode) {
        switch (state) {
            case 0:
                switch (keyCode) {
                    case -11:
                    case -7:
                        // Game.mode 1 leaves to screen 10 and scene 1. Game.mode 0 leaves to
                        // screen 1, but only when no clear is pending. Any other Game.mode does
                        // not navigate.
                        if (Game.mode == 1) {
                            Navigation.target = 10;
                            Game.mode = 1;
                            Game.needsRefresh = true;
                            Game.exitRequested = true;
                            Navigation.pending = true;
                        } else if (Game.mode == 0 && !pendingClear) {
                            // Leaving from Game.mode 0 switches Game.mode to 2 and clears
                            // Game.resumeFlag along with the navigation request.
                            Navigation.target = 1;
                            Game.mode = 2;
                            Game.resumeFlag = false;
                            Navigation.pending = true;
                        }
                        // volumeOn follows whether the volume is above zero when the screen is
                        // left by the back keys.
                        if (Game.soundPlayer.volumeLevel > 0) {
                            Game.volumeOn = true;
                        } else {
                            Game.volumeOn = false;
                        }
                        break;
                    case 56:
                    case -2:
                        // In Game.mode 1 the top row is neither drawn nor selectable, so the
                        // index cycles between 1 and 2 only.
                        if (selectedIndex >= 2) {
                            if (Game.mode != 1) {
                                selectedIndex = 0;
                            } else {
                                selectedIndex = 1;
                            }
                        } else {
                            selectedIndex = (byte) (selectedIndex + 1);
                        }
                        // Moving onto row 2 opens the volume panel at once: state becomes 2 and
                        // the slide-down starts. Outside Game.mode 1, the down key from row 1
                        // reaches row 2 and opens the panel; from row 2 it wraps to row 0 and
                        // opens nothing.
                        if (selectedIndex == 2) {
                            state = 2;
                            volumeSlideDown = true;
                        }
                        break;
                    case 50:
                    case -1:
                        // Up wraps from the lowest allowed row to row 2, which also opens the
                        // volume panel below. Outside Game.mode 1 row 0 goes to 2; in Game.mode 1
                        // row 1 goes to 2.
                        if (Game.mode != 1) {
                            if (selectedIndex <= 0) {
                                selectedIndex = 2;
                            } else {
                                selectedIndex = (byte) (selectedIndex - 1);
                            }
                        } else {
                            if (selectedIndex <= 1) {
                                selectedIndex = 2;
                            } else {
                                selectedIndex = (byte) (selectedIndex - 1);
                            }
                        }
                        if (selectedIndex == 2) {
                            state = 2;
                            volumeSlideDown = true;
                        }
                        break;
                    case 53:
                    case -5:
                    case -6:
                        // Confirm acts by row: row 0 opens the notice on its prompt, row 1 flips
                        // Game.soundToggle, row 2 opens the volume panel again.
                        if (selectedIndex == 0) {
                            state = 1;
                            noticeSlideDown = true;
                            noticeState = 0;
                        } else if (selectedIndex == 1) {
                            Game.soundToggle = !Game.soundToggle;
                        } else if (selectedIndex == 2) {
                            state = 2;
                            volumeSlideDown = true;
                        }
                        break;
                    // Left and right both flip Game.soundToggle, and only on row 1; on other rows
                    // they do nothing.
                    case 52:
                    case -3:
                        if (selectedIndex == 1) {
                            Game.soundToggle = !Game.soundToggle;
                        }
                        break;
                    case 54:
                    case -4:
                        if (selectedIndex == 1) {
                            Game.soundToggle = !Game.soundToggle;
                        }
                        break;
                }
                break;
            case 1:
                switch (keyCode) {
                    case -11:
                    case -7:
                        // Back closes the notice only while the prompt shows and no clear is
                        // pending. After a confirm, only the confirm keys can close it.
                        if (noticeState == 0 && !pendingClear) {
                            noticeSlideUp = true;
                            noticeState = 0;
                        }
                        break;
                    case -5:
                    case -6:
                    case 53:
                        // The first confirm moves the panel from the prompt (0) to the
                        // confirmation (1). It calls Game.clearProgress now and sets
                        // pendingClear, so update calls Game.clearProgress once more and clears
                        // the flag. A second confirm only slides the panel up.
                        if (noticeState == 0) {
                            noticeState++;
                            pendingClear = true;
                            Game.clearProgress();
                        } else if (noticeState > 0) {
                            // Once noticeState is above 0, confirm only closes the panel, and
                            // pendingClear does not block it.
                            noticeSlideUp = true;
                        }
                        break;

                }
                break;
            // In the volume panel, up and down still move selectedIndex and every move or confirm
            // starts the slide-up. Left and right change the volume.
            case 2:
                switch (keyCode) {
                    case -11:
                    case -7:
                        if (Game.mode == 1) {
                            Navigation.target = 10;
                            Game.mode = 1;
                            Game.needsRefresh = true;
                            Game.exitRequested = true;
                            Navigation.pending = true;
                        } else if (Game.mode == 0 && !pendingClear) {
                            Navigation.target = 1;
                            Game.mode = 2;
                            Game.resumeFlag = false;
                            Navigation.pending = true;
                        }
                        if (Game.soundPlayer.volumeLevel > 0) {
                            Game.volumeOn = true;
                        } else {
                            Game.volumeOn = false;
                        }
                        // Unlike the same keys in state 0, leaving from the volume panel also
                        // calls Game.saveSettings.
                        Game.saveSettings();
                        break;
                    case 56:
                    case -2:
                        if (selectedIndex >= 2) {
                            selectedIndex = (byte) (Game.mode != 1 ? 0 : 1);
                        } else {
                            selectedIndex = (byte) (selectedIndex + 1);
                        }
                        // Changing rows from the volume panel starts the slide-up. It does not
                        // start while the slide-down is still running, but selectedIndex changes
                        // anyway. As in state 0, Game.mode 1 wraps between rows 1 and 2 only.
                        if (!volumeSlideDown) {
                            volumeSlideUp = true;
                        }
                        break;
                    case 50:
                    case -1:
                        if (selectedIndex <= (Game.mode != 1 ? 0 : 1)) {
                            selectedIndex = 2;
                        } else {
                            selectedIndex = (byte) (selectedIndex - 1);
                        }
                        if (!volumeSlideDown) {
                            volumeSlideUp = true;
                        }
                        break;
                    case 53:
                    case -5:
                    case -6:
                        // Confirm only closes the panel and leaves selectedIndex on row 2, so
                        // browsing resumes with the bottom row focused.
                        if (!volumeSlideDown) {
                            volumeSlideUp = true;
                        }
                        break;
                    case 54:
                    case -4:
                        // These two keys never move volumeLevel below 0 or above 5. Each step that
                        // leaves it above 0 releases the player, plays with play(4, 1) and resumes
                        // at volumeLevel * 20, so level 5 sets 100 and level 1 sets 20.
                        if (Game.soundPlayer.volumeLevel < 5) {
                            Game.soundPlayer.volumeLevel++;
                        }
                        if (Game.soundPlayer.volumeLevel != 0) {
                            Game.soundPlayer.isPlaying = false;
                            Game.soundPlayer.release();
                            Game.soundPlayer.play(4, (byte) 1);
                            Game.soundPlayer.setVolume((byte) (Game.soundPlayer.volumeLevel * 20));
                            Game.soundPlayer.resume();
                        }
                        break;
                    case 52:
                    case -3:
                        // Mirrors the right key: the level drops by one unless already 0. Stepping
                        // from 1 to 0 skips the restart block, so no new playback is started at
                        // level 0.
                        if (Game.soundPlayer.volumeLevel > 0) {
                            Game.soundPlayer.volumeLevel--;
                        }
                        if (Game.soundPlayer.volumeLevel != 0) {
                            Game.soundPlayer.isPlaying = false;
                            Game.soundPlayer.release();
                            Game.soundPlayer.play(4, (byte) 1);
                            Game.soundPlayer.setVolume((byte) (Game.soundPlayer.volumeLevel * 20));
                            Game.soundPlayer.resume();
                        }
                        break;
                }
                break;
        }
    }
}
