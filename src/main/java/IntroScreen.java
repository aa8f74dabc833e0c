/*
 * Runs a title screen: an optional scripted intro, in which a crosshair shoots three targets
 * between captioned portraits, and then an animated menu whose index runs over six entries. load()
 * must run first to load the images and fill the pixel buffers. After that, update() drives timing
 * and the shutter bands, paint() draws each frame and also advances the intro script, and
 * onKeyPressed() handles input; release() drops every resource. state sets what the top and bottom
 * shutter bands do, phase sets the scripted intro step, and subState steps the menu build-up.
 * Because paint() advances the intro phases and the menu build-up, their timing counts painted
 * frames, not update() calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen
{
    /**
     * Painted first on every frame, under everything else here, and updated first in update(); its
     * keyEnabled flag is off during the intro in mode 1 and is set again once the last intro text
     * is done.
     */
    private MenuController controller;
    private Image targetImage;
    private Image flashA;
    private Image flashB;
    private Image crosshairImage;
    private Image crosshairParts;
    private Image bulletImage;
    private Image logoImage;
    private Image noSelectImage;
    private Image yesSelectImage;
    private Image englishImage;
    private Image wordsImage;
    private Image smallImage;
    private Image arrowImage;
    private Image exitWordImage;
    private Image exitIconImage;
    private DialogText dialog;
    /**
     * Scripted intro step, 0 to 9: even steps 2, 4 and 6 show captions, odd steps 1, 3 and 5 fire
     * at a target, 7 waits for the shutters, 8 shows the closing text and 9 waits for them to
     * open.
     */
    private byte phase;
    /**
     * Frame counter shared by phase 0's opening wait and by updateFade(); each of them sets it
     * back to 0 when it moves the phase on.
     */
    private byte phaseTimer;
    private int lineColor = 11315882;
    /**
     * Top-left corner of the crosshair image in screen pixels; the guide lines and the four moving
     * pieces are all placed from its centre.
     */
    private int crossX;
    private int crossY;
    /**
     * One flag per target, indexed like the coordinate pairs in slotPositions; a set flag hides
     * the target and draws a bullet mark in its place.
     */
    private boolean[] hitFlags;
    /**
     * 1 while the muzzle flash shows (the overlay and the pulled-in crosshair pieces), otherwise
     * 0.
     */
    private byte flashState;
    private int flashColor = -1342177281;
    /**
     * One screen's worth of pixels, all flashColor, laid over the scene by drawCrosshair().
     */
    private int[] flashBuffer;
    /**
     * One screen's worth of pixels used for both shutter bands; since shutterHeight never goes
     * past screenHeight / 2 + 5, each band's rows fit inside it.
     */
    private int[] shutterBuffer;
    /**
     * Shutter mode read by updateShutter(): 0 closes to the caption bars, 2 holds them, 1 closes
     * fully, 3 opens, 4 shows the menu.
     */
    private byte state;
    /**
     * Height in pixels of each band; the top band grows down from row 0 and the bottom band grows
     * up from the last row.
     */
    private int shutterHeight;
    private byte blinkCounter;
    /**
     * Counts frames inside the menu build-up steps of drawLogoIntro(); it is set back to 0 as each
     * timed step ends.
     */
    private int frameCounter;
    /**
     * Menu build-up step, 0 to 4; 4 is the finished, interactive menu, and onKeyPressed() acts on
     * menu choices only there.
     */
    private byte subState;
    /**
     * The logo's top edge while it drops in; from build-up step 3 on it is reused as the logo's
     * height, the top of the first menu row.
     */
    private int logoY;
    /**
     * Current tops of the two menu rows while they slide in during build-up steps 1 and 2.
     */
    private int[] slotY = new int[2];
    /**
     * Selected menu entry, 0 to 5, wrapping both ways; drawMenuText() shows the entry before it in
     * the first row and this one in the second row.
     */
    private byte menuIndex;
    /**
     * Cycles through 1..6 and 0, one step per update(), and sets how far the menu arrows stand
     * out.
     */
    private byte tick;
    private int arrowOffset;
    /**
     * Frames still to wait once a caption reaches its page end; set back to 20 after each wait.
     */
    private int countdown = 20;
    /**
     * True when the next caption phase must build a new DialogText; each caption phase clears it
     * after building one.
     */
    private boolean dialogPending = true;
    /**
     * Set by the skip path in onKeyPressed(); updateShutter() then passes over the closing text.
     */
    private boolean introSkipped = false;
    /**
     * Four texts, shown in turn by phases 2, 4, 6 and 8; the first three sit in the bottom bar,
     * and the last is centred on screen in a box two lines high.
     */
    private String[] dialogTexts = {"\u82cf\u8054\u8457\u540d\u72d9\u51fb\u624b\u74e6\u897f\u91cc.\u624e\u4f0a\u91c7\u592b\u4e8e\u5bf9\u5cd9\u4e09\u5929\u540e\u51fb\u6bd9\u7b2c\u4e09\u5e1d\u56fd\u7684\u8d85\u7ea7\u72d9\u51fb\u624b\uff0d\u67ef\u5c3c\u683c\u5c11\u6821!", "\u897f\u83ab\u6d77\u4e9a\uff0c\u4eba\u79f0\u2018\u767d\u8272\u6b7b\u795e\u2019\u7684\u82ac\u5170\u72d9\u51fb\u624b\u4e4b\u738b\uff0c\u5728\u6218\u573a\u4e0a\u72d9\u6740\u4e86\uff15\uff14\uff12\u540d\u654c\u4eba!", "\u72d9\u51fb\u624b\u9a6c\u8c6a\u65af.\u6d77\u8328\u7459\u4e9a\u4e8e\u4e8c\u6218\u671f\u95f4\u521b\u4e0b\uff11\uff11\uff10\uff10\u516c\u5c3a\u7684\u957f\u8ddd\u79bb\u786e\u8ba4\u6709\u6548\u51fb\u6740\u8bb0\u5f55!", "\u4ed6\u4eec\u521b\u9020\u4e86\u4f20\u5947\uff0c\u73b0\u5728\u4f20\u5947\u5c06\u7531\u4f60\u7eed\u5199......"};
    /**
     * Height of the caption bar the shutters close to in state 0; caption boxes are centred inside
     * the bottom one.
     */
    private int dialogHeight;
    private Image bottomBarImage;
    private boolean exitPrompt = false;
    public int scanX = -1;
    public int slideOffset = 0;
    /**
     * Step of the second scanline's movement in drawScanline(): 0 moves it in, 1 pulls it back, 2
     * moves it in a short way.
     */
    public byte slidePhase;
    /**
     * Pairs of target coordinates (x, y) on a 320 by 240 layout, scaled to the real screen
     * wherever they are used. For example, on a 240 by 320 screen the first pair becomes 52 * 240
     * / 320 = 39 and 63 * 320 / 240 = 84.
     */
    private int[] slotPositions = {52, 63, 209, 90, 282, 54};

    public final void load()
    {
        this.controller = new MenuController();
        this.controller.init();
        // Mode 1 plays the intro, so controller keys stay off until it ends; any other mode
        // enables them at once.
        if (Game.mode == 1)
        {
            this.controller.keyEnabled = false;
            this.controller.fireEnabled = false;
        }
        else
        {
            this.controller.keyEnabled = true;
            this.controller.fireEnabled = false;
        }

        // A load failure is swallowed here, and the image fields that were not reached stay null.
        try
        {
            this.exitIconImage = Image.createImage("/png/exit_icon.png");
            this.exitWordImage = Image.createImage("/png/exit_word.png");
            this.targetImage = Image.createImage("/png/litle.png");
            this.flashA = Image.createImage("/png/main_flash_02.png");
            this.flashB = Image.createImage("/png/main_flash_04.png");
            this.crosshairImage = Image.createImage("/png/mire.png");
            this.crosshairParts = Image.createImage("/png/main_zx2.png");
            this.bulletImage = Image.createImage("/png/bullet.png");
            this.logoImage = Image.createImage("/png/main_logo.png");
            this.noSelectImage = Image.createImage("/png/main_no_select.png");
            this.yesSelectImage = Image.createImage("/png/main_yes_select.png");
            this.englishImage = Image.createImage("/png/main_english.png");
            this.wordsImage = Image.createImage("/png/main_words.png");
            this.smallImage = Image.createImage("/png/small.png");
            this.arrowImage = Image.createImage("/png/allUse_colArrow2.png");
            this.bottomBarImage = Image.createImage("/png/allUse_Bottom.png");
        }
        catch (Exception e)
        {
        }

        // Centres the crosshair on the top-left screen corner, which is where phase 0 draws it
        // before its wait ends.
        this.crossX = -this.crosshairImage.getWidth() / 2;
        this.crossY = -this.crosshairImage.getHeight() / 2;
        // Six coordinates give three targets.
        this.hitFlags = new boolean[this.slotPositions.length / 2];

        int index;
        for (index = 0; index < this.hitFlags.length; ++index)
        {
            this.hitFlags[index] = false;
        }

        // Sized from the screen dimensions at load time.
        this.flashBuffer = new int[Game.screenWidth * Game.screenHeight];

        for (index = 0; index < this.flashBuffer.length; ++index)
        {
            this.flashBuffer[index] = this.flashColor;
        }

        this.shutterBuffer = new int[Game.screenWidth * Game.screenHeight];

        for (index = 0; index < this.shutterBuffer.length; ++index)
        {
            this.shutterBuffer[index] = -553648128;
        }

        this.shutterHeight = 0;
        // Starts the logo above the screen, so drawLogoIntro() can drop it in.
        this.logoY = -90;
        this.slotY = new int[2];
        this.slotY[0] = 80;
        // The second row starts one row height plus an 8 pixel gap below the first.
        this.slotY[1] = 80 + (this.noSelectImage.getHeight() + 8) * 1;
        this.menuIndex = 1;

        // Restarts track 0 only when another track is current or there is no player, so the menu
        // music keeps playing when this screen is entered again.
        if (SoundPlayer.currentTrack != 0 || Game.soundPlayer.player == null)
        {
            Game.soundPlayer.release();
            Game.soundPlayer.play(0, (byte) -1);
        }

        // Every mode other than 1 skips the intro and opens the finished menu with an entry picked
        // by mode: 2 gives 2, 3 gives 4, 4 gives 3, 5 gives 1, and any other mode keeps 1.
        if (Game.mode != 1)
        {
            this.state = 4;
            this.subState = 4;

            if (Game.mode == 2)
            {
                this.menuIndex = 2;
            }
            else if (Game.mode == 3)
            {
                this.menuIndex = 4;
            }
            else if (Game.mode == 4)
            {
                this.menuIndex = 3;
            }
            else if (Game.mode == 5)
            {
                this.menuIndex = 1;
            }
        }

        this.dialogHeight = 30;

        if (Game.soundToggle)
        {
            Game.soundPlayer.resume();
        }
    }

    /**
     * The controller is painted first, so each branch below draws on top of it. Intro phases and
     * menu build-up steps move forward here, once per painted frame.
     */
    public final void paint(Graphics graphics)
    {
        graphics.setFont(Game.font);
        this.controller.paint(graphics);

        if (this.exitPrompt)
        {
            // The bar is the text image height plus a margin scaled from a 320 pixel screen
            // height; at 320 pixels high the margin is 11 pixels.
            int barHeight = this.exitWordImage.getHeight() + Game.screenHeight * 11 / 320;
            graphics.drawImage(this.exitIconImage, (Game.screenWidth - this.exitIconImage.getWidth()) / 2, (Game.screenHeight / 2 - this.exitIconImage.getHeight()) / 2, 0);
            graphics.setColor(0);
            graphics.fillRect(0, (Game.screenHeight - barHeight) / 2, Game.screenWidth, barHeight);
            graphics.setColor(175, 163, 130);
            graphics.drawLine(0, (Game.screenHeight - barHeight) / 2, Game.screenWidth, (Game.screenHeight - barHeight) / 2);
            graphics.drawLine(0, (Game.screenHeight + barHeight) / 2, Game.screenWidth, (Game.screenHeight + barHeight) / 2);
            graphics.drawImage(this.exitWordImage, (Game.screenWidth - this.exitWordImage.getWidth()) / 2, (Game.screenHeight - barHeight) / 2 + (barHeight - this.exitWordImage.getHeight()) / 2 + 1, 0);
            // Uses the sixth and seventh eighths of the bottom bar strip as the bottom-left and
            // bottom-right corner pieces.
            Game.drawRegion(graphics, this.bottomBarImage, this.bottomBarImage.getWidth() * 5 / 8, 0, this.bottomBarImage.getWidth() / 8, this.bottomBarImage.getHeight(), 0, Game.screenHeight - this.bottomBarImage.getHeight());
            Game.drawRegion(graphics, this.bottomBarImage, this.bottomBarImage.getWidth() * 6 / 8, 0, this.bottomBarImage.getWidth() / 8, this.bottomBarImage.getHeight(), Game.screenWidth - this.bottomBarImage.getWidth() / 8, Game.screenHeight - this.bottomBarImage.getHeight());
        }
        else
        {
            // Unhit targets and the centred frame image appear in every intro state, but not on
            // the menu.
            if (this.state != 4)
            {
                for (int index = 0; index < this.slotPositions.length / 2; ++index)
                {
                    if (!this.hitFlags[index])
                    {
                        graphics.drawImage(this.targetImage, this.slotPositions[index * 2] * Game.screenWidth / 320, this.slotPositions[index * 2 + 1] * Game.screenHeight / 240, 0);
                    }
                }

                graphics.drawImage(this.flashA, (Game.screenWidth - this.flashA.getWidth()) / 2, (Game.screenHeight - this.flashA.getHeight()) / 2, 0);
            }

            // Phase steps run while the shutters close, hold or close fully; phase 9 waits while
            // they open in state 3.
            if (this.state == 0 || this.state == 1 || this.state == 2)
            {
                switch (this.phase)
                {
                case 0:
                    ++this.phaseTimer;

                    // The eleventh frame ends the wait and puts the crosshair on target 0. The + 6
                    // and the half target height line its centre up with the target image.
                    if (this.phaseTimer > 10)
                    {
                        this.phaseTimer = 0;
                        this.crossX = (this.slotPositions[0] - this.crosshairImage.getWidth() / 2) * Game.screenWidth / 320 + 6;
                        this.crossY = (this.slotPositions[1] - this.crosshairImage.getHeight() / 2) * Game.screenHeight / 240 + this.targetImage.getHeight() / 2 - 2;
                        ++this.phase;
                    }

                    this.drawCrosshair(graphics);
                    this.drawShutters(graphics);
                    break;

                case 1:
                    this.updateFade((byte) 0);
                    this.drawCrosshair(graphics);
                    this.drawScanline(graphics);
                    this.drawShutters(graphics);
                    break;

                case 2:
                    // Builds the caption once. The box fills the bottom bar less the side margin:
                    // for example, a 320 pixel high screen with 16 pixel lines gives a 20 pixel
                    // box at y = 320 - 30 + 5 + 3 = 298.
                    if (this.dialogPending)
                    {
                        DialogRect rect = new DialogRect();
                        rect.width = Game.screenWidth - Game.sideMargin;
                        rect.height = Game.lineHeight + 4;
                        rect.x = (Game.screenWidth - rect.width) / 2;
                        rect.y = Game.screenHeight - this.dialogHeight + (this.dialogHeight - rect.height) / 2 + 3;
                        this.dialog = new DialogText();
                        this.dialog.skipFirst = true;
                        this.dialog.setText(this.dialogTexts[0], rect, false);
                        this.dialog.fullDisplay = false;
                        this.dialog.typing = true;
                        this.dialog.textColor = 11510658;
                        this.dialogPending = false;
                    }

                    // The portrait strip holds three frames side by side; this caption uses the
                    // first third, placed centred 4 pixels above the bottom bar.
                    Game.drawRegion(graphics, this.flashB, 0, 0, this.flashB.getWidth() / 3, this.flashB.getHeight(), (Game.screenWidth - this.flashB.getWidth() / 3) / 2, Game.screenHeight - this.dialogHeight - this.flashB.getHeight() - 4);
                    this.drawCrosshair(graphics);
                    this.drawScanline(graphics);
                    this.drawShutters(graphics);
                    this.dialog.paint(graphics);

                    // Passes the dialog key code -5 whenever it reports finished, and clears the
                    // flag so the key goes in once each time the flag is set.
                    if (this.dialog.finished)
                    {
                        this.dialog.onKey(-5);
                        this.dialog.finished = false;
                    }

                    // After the page ends, the caption stays for 20 more frames, and then the
                    // crosshair moves to the next target.
                    if (this.dialog.pageEnd)
                    {
                        --this.countdown;

                        if (this.countdown <= 0)
                        {
                            this.dialogPending = true;
                            this.crossX = (this.slotPositions[2] - this.crosshairImage.getWidth() / 2) * Game.screenWidth / 320 + 6;
                            this.crossY = (this.slotPositions[3] - this.crosshairImage.getHeight() / 2) * Game.screenHeight / 240 + this.targetImage.getHeight() / 2 - 2;
                            ++this.phase;
                            this.countdown = 20;
                        }
                    }

                    break;

                case 3:
                    this.updateFade((byte) 1);
                    this.drawCrosshair(graphics);
                    this.drawScanline(graphics);
                    this.drawShutters(graphics);
                    break;

                case 4:
                    // The previous caption's dialog is cleared before the next one replaces it.
                    if (this.dialogPending)
                    {
                        this.dialog.clear();
                        this.dialog = null;
                        DialogRect rect = new DialogRect();
                        rect.width = Game.screenWidth - Game.sideMargin;
                        rect.height = Game.lineHeight + 4;
                        rect.x = (Game.screenWidth - rect.width) / 2;
                        rect.y = Game.screenHeight - this.dialogHeight + (this.dialogHeight - rect.height) / 2 + 3;
                        this.dialog = new DialogText();
                        this.dialog.skipFirst = true;
                        this.dialog.setText(this.dialogTexts[1], rect, false);
                        this.dialog.fullDisplay = false;
                        this.dialog.typing = true;
                        this.dialog.textColor = 11510658;
                        this.dialogPending = false;
                    }

                    // Second portrait, the middle third of the strip.
                    Game.drawRegion(graphics, this.flashB, this.flashB.getWidth() / 3, 0, this.flashB.getWidth() / 3, this.flashB.getHeight(), (Game.screenWidth - this.flashB.getWidth() / 3) / 2, Game.screenHeight - this.dialogHeight - this.flashB.getHeight() - 4);
                    this.drawCrosshair(graphics);
                    this.drawScanline(graphics);
                    this.drawShutters(graphics);
                    this.dialog.paint(graphics);

                    if (this.dialog.finished)
                    {
                        this.dialog.onKey(-5);
                        this.dialog.finished = false;
                    }

                    if (this.dialog.pageEnd)
                    {
                        --this.countdown;

                        if (this.countdown <= 0)
                        {
                            this.dialogPending = true;
                            this.crossX = (this.slotPositions[4] - this.crosshairImage.getWidth() / 2) * Game.screenWidth / 320 + 6;
                            this.crossY = (this.slotPositions[5] - this.crosshairImage.getHeight() / 2) * Game.screenHeight / 240 + this.targetImage.getHeight() / 2 - 2;
                            ++this.phase;
                            this.countdown = 20;
                        }
                    }

                    break;

                case 5:
                    this.updateFade((byte) 2);
                    this.drawCrosshair(graphics);
                    this.drawScanline(graphics);
                    this.drawShutters(graphics);
                    break;

                case 6:
                    if (this.dialogPending)
                    {
                        this.dialog.clear();
                        this.dialog = null;
                        DialogRect rect = new DialogRect();
                        rect.width = Game.screenWidth - Game.sideMargin;
                        rect.height = Game.lineHeight + 4;
                        rect.x = (Game.screenWidth - rect.width) / 2;
                        rect.y = Game.screenHeight - this.dialogHeight + (this.dialogHeight - rect.height) / 2 + 3;
                        this.dialog = new DialogText();
                        this.dialog.skipFirst = true;
                        this.dialog.setText(this.dialogTexts[2], rect, false);
                        this.dialog.fullDisplay = false;
                        this.dialog.typing = true;
                        this.dialog.textColor = 11510658;
                        this.dialogPending = false;
                    }

                    // Third portrait, the last third of the strip.
                    Game.drawRegion(graphics, this.flashB, this.flashB.getWidth() * 2 / 3, 0, this.flashB.getWidth() / 3, this.flashB.getHeight(), (Game.screenWidth - this.flashB.getWidth() / 3) / 2, Game.screenHeight - this.dialogHeight - this.flashB.getHeight() - 4);
                    this.drawCrosshair(graphics);
                    this.drawScanline(graphics);
                    this.drawShutters(graphics);
                    this.dialog.paint(graphics);

                    if (this.dialog.finished)
                    {
                        this.dialog.onKey(-5);
                        this.dialog.finished = false;
                    }

                    if (this.dialog.pageEnd)
                    {
                        --this.countdown;

                        if (this.countdown <= 0)
                        {
                            this.dialogPending = true;
                            // state 1 makes updateShutter() close the bands fully; it then sets
                            // phase 8 itself, so phase 7 only keeps the scene drawn.
                            this.state = 1;
                            ++this.phase;
                            this.countdown = 20;
                        }
                    }

                    break;

                case 7:
                    this.drawCrosshair(graphics);
                    this.drawScanline(graphics);
                    this.drawShutters(graphics);
                    break;

                case 8:
                    if (this.dialogPending)
                    {
                        if (this.dialog != null)
                        {
                            this.dialog.clear();
                            this.dialog = null;
                        }

                        DialogRect rect = new DialogRect();
                        rect.width = Game.screenWidth - Game.sideMargin;
                        // This closing text gets a two-line box centred on the screen, because the
                        // shutters now cover everything else.
                        rect.height = Game.lineHeight * 2 + 4;
                        rect.x = (Game.screenWidth - rect.width) / 2;
                        rect.y = (Game.screenHeight - rect.height) / 2;
                        this.dialog = new DialogText();
                        this.dialog.skipFirst = true;
                        this.dialog.setText(this.dialogTexts[3], rect, false);
                        this.dialog.fullDisplay = false;
                        this.dialog.typing = true;
                        this.dialog.textColor = 11510658;
                        this.dialogPending = false;
                    }

                    this.drawShutters(graphics);
                    this.dialog.paint(graphics);

                    if (this.dialog.finished)
                    {
                        this.dialog.onKey(-5);
                        this.dialog.finished = false;
                    }

                    if (this.dialog.pageEnd)
                    {
                        --this.countdown;

                        if (this.countdown <= 0)
                        {
                            // Opens the shutters and returns key control to the controller; once
                            // the bands reach zero, updateShutter() switches to the menu.
                            this.state = 3;
                            ++this.phase;
                            this.controller.keyEnabled = true;
                            this.countdown = 20;
                        }
                    }

                    break;

                case 9:
                    this.drawShutters(graphics);
                }
            }
            else if (this.state == 3)
            {
                this.drawShutters(graphics);
            }
            else if (this.state == 4)
            {
                this.drawLogoIntro(graphics);
            }

            if (this.state == 2)
            {
                // While the bands rest at bar height, a prompt is centred in the top bar. It is
                // hidden one frame in six, and the counter is reset at 100, so the byte never
                // overflows.
                graphics.setColor(11510658);
                String hint = "\u786e\u5b9a\u952e\u7ee7\u7eed";
                ++this.blinkCounter;

                if (this.blinkCounter % 6 != 0)
                {
                    graphics.drawString(hint, (Game.screenWidth - Game.font.stringWidth(hint)) / 2, (this.dialogHeight - Game.lineHeight) / 2, 0);
                }

                if (this.blinkCounter >= 100)
                {
                    this.blinkCounter = 0;
                }
            }
        }
    }

    /**
     * Draws seven noise sprites at random spots, one from each seventh of the strip image, and
     * then the two moving vertical lines.
     */
    private void drawScanline(Graphics graphics)
    {
        for (int frame = 0; frame < 7; ++frame)
        {
            int randX = Game.randomInt(Game.screenWidth);
            int randY = Game.randomInt(Game.screenHeight);
            Game.drawRegion(graphics, this.smallImage, frame * this.smallImage.getWidth() / 7, 0, this.smallImage.getWidth() / 7, this.smallImage.getHeight(), randX, randY);
        }

        graphics.setColor(16382708);
        // One line moves right 5 pixels per call and wraps from one past the right edge to one
        // before the left. The other enters from the right edge by slideOffset.
        graphics.drawLine(this.scanX, 0, this.scanX, Game.screenHeight);
        graphics.drawLine(Game.screenWidth + 1 - this.slideOffset, 0, Game.screenWidth + 1 - this.slideOffset, Game.screenHeight);
        this.scanX += 5;

        if (this.scanX >= Game.screenWidth + 1)
        {
            this.scanX = -1;
        }

        switch (this.slidePhase)
        {
        case 0:
            this.slideOffset += 4;

            // Phase 0 advances the second line 4 pixels per call until the first line is at least
            // 10 pixels past screenWidth - slideOffset. Phase 1 pulls it back 8 per call to the
            // edge. Phase 2 moves it in to 24 and then starts over.
            if (this.scanX - (Game.screenWidth - this.slideOffset) < 10)
            {
                return;
            }

            ++this.slidePhase;
            return;

        case 1:
            this.slideOffset -= 8;

            if (this.slideOffset <= 0)
            {
                this.slideOffset = 0;
                ++this.slidePhase;
            }

            return;

        case 2:
            this.slideOffset += 4;

            if (this.slideOffset >= 24)
            {
                this.slideOffset = 0;
                this.slidePhase = 0;
            }
        }
    }

    /**
     * Times one shot from phaseTimer, which is 0 on entry: the flash comes on at ticks 4 and 5 and
     * stays on through 6; tick 7 turns it off and marks the target hit; tick 21 moves to the next
     * phase.
     */
    private void updateFade(byte slot)
    {
        ++this.phaseTimer;

        if (this.phaseTimer > 3 && this.phaseTimer < 6)
        {
            this.flashState = 1;
        }
        else if (this.phaseTimer == 7)
        {
            this.flashState = 0;
            this.hitFlags[slot] = true;
        }
        else if (this.phaseTimer > 20)
        {
            this.phaseTimer = 0;
            ++this.phase;
        }
    }

    /**
     * Draws the flash overlay when it is on, bullet marks on hit targets, full-screen guide lines
     * through the crosshair centre, the crosshair image, and then four pieces cut from the parts
     * sheet.
     */
    private void drawCrosshair(Graphics graphics)
    {
        int recoil = 0;

        switch (this.flashState)
        {
        case 0:
            recoil = 0;
            break;

        case 1:
            // During the flash the four pieces move 7 pixels toward the centre. The full-screen
            // flashBuffer is blended over the scene because drawRGB is asked to process alpha.
            recoil = 7;
            graphics.drawRGB(this.flashBuffer, 0, Game.screenWidth, 0, 0, Game.screenWidth, Game.screenHeight, true);
        }

        for (int index = 0; index < this.hitFlags.length; ++index)
        {
            if (this.hitFlags[index])
            {
                graphics.drawImage(this.bulletImage, (this.slotPositions[index * 2] - 2) * Game.screenWidth / 320, this.slotPositions[index * 2 + 1] * Game.screenHeight / 240, 0);
            }
        }

        graphics.setColor(this.lineColor);
        graphics.drawLine(0, this.crossY + this.crosshairImage.getHeight() / 2, Game.screenWidth, this.crossY + this.crosshairImage.getHeight() / 2);
        graphics.drawLine(this.crossX + this.crosshairImage.getWidth() / 2, 0, this.crossX + this.crosshairImage.getWidth() / 2, Game.screenHeight);
        graphics.drawImage(this.crosshairImage, this.crossX, this.crossY, 0);
        // The parts sheet holds a left piece in its top quarter and a right piece in its second
        // quarter; its bottom half splits into a top piece and a bottom piece. Each piece starts 8
        // pixels from the centre.
        Game.drawRegion(graphics, this.crosshairParts, 0, 0, this.crosshairParts.getWidth(), this.crosshairParts.getHeight() / 4, this.crossX + this.crosshairImage.getWidth() / 2 - this.crosshairParts.getWidth() - 8 + recoil, this.crossY + this.crosshairImage.getHeight() / 2 - this.crosshairParts.getHeight() / 4 / 2);
        Game.drawRegion(graphics, this.crosshairParts, 0, this.crosshairParts.getHeight() / 4, this.crosshairParts.getWidth(), this.crosshairParts.getHeight() / 4, this.crossX + this.crosshairImage.getWidth() / 2 + 8 - recoil, this.crossY + this.crosshairImage.getHeight() / 2 - this.crosshairParts.getHeight() / 4 / 2);
        Game.drawRegion(graphics, this.crosshairParts, 0, this.crosshairParts.getHeight() / 2, this.crosshairParts.getWidth() / 2, this.crosshairParts.getHeight() / 2, this.crossX + this.crosshairImage.getWidth() / 2 - this.crosshairParts.getWidth() / 2 / 2, this.crossY + this.crosshairImage.getHeight() / 2 - this.crosshairParts.getHeight() / 2 - 8 + recoil);
        Game.drawRegion(graphics, this.crosshairParts, this.crosshairParts.getWidth() / 2, this.crosshairParts.getHeight() / 2, this.crosshairParts.getWidth() / 2, this.crosshairParts.getHeight() / 2, this.crossX + this.crosshairImage.getWidth() / 2 - this.crosshairParts.getWidth() / 2 / 2, this.crossY + this.crosshairImage.getHeight() / 2 + 8 - recoil);
    }

    /**
     * Blends the same buffer as two bands of shutterHeight rows. At full close on a 240 pixel
     * screen, each band is 125 rows high, so they overlap in rows 115 to 124.
     */
    private void drawShutters(Graphics graphics)
    {
        graphics.drawRGB(this.shutterBuffer, 0, Game.screenWidth, 0, 0, Game.screenWidth, this.shutterHeight, true);
        graphics.drawRGB(this.shutterBuffer, 0, Game.screenWidth, 0, Game.screenHeight - this.shutterHeight, Game.screenWidth, this.shutterHeight, true);
    }

    /**
     * Builds the menu in steps. From -90, the logo drops 28 pixels per frame through -62, -34, -6
     * and 22, then snaps to 0; after that the two rows slide in and the highlight appears.
     */
    private void drawLogoIntro(Graphics graphics)
    {
        int row;

        switch (this.subState)
        {
        case 0:
            this.logoY += 28;
            graphics.drawImage(this.logoImage, (Game.screenWidth - this.logoImage.getWidth()) / 2, this.logoY, 0);

            if (this.logoY >= 15)
            {
                this.logoY = 0;
                ++this.subState;
            }

            return;

        case 1:
            graphics.drawImage(this.logoImage, (Game.screenWidth - this.logoImage.getWidth()) / 2, 0, 0);
            ++this.frameCounter;

            // After an 8 frame pause, the first row moves down 90 pixels per frame from 80 until
            // it reaches the logo's bottom edge, where it is clamped.
            if (this.frameCounter > 8)
            {
                this.frameCounter = 9;
                graphics.drawImage(this.noSelectImage, (Game.screenWidth - this.noSelectImage.getWidth()) / 2, this.slotY[0], 0);
                this.slotY[0] += 90;

                if (this.slotY[0] >= this.logoImage.getHeight())
                {
                    this.slotY[0] = this.logoImage.getHeight();
                    ++this.subState;
                    this.frameCounter = 0;
                }
            }

            return;

        case 2:
            graphics.drawImage(this.logoImage, (Game.screenWidth - this.logoImage.getWidth()) / 2, 0, 0);
            graphics.drawImage(this.noSelectImage, (Game.screenWidth - this.noSelectImage.getWidth()) / 2, this.slotY[0], 0);
            graphics.drawImage(this.noSelectImage, (Game.screenWidth - this.noSelectImage.getWidth()) / 2, this.slotY[1], 0);
            // The second row moves 80 pixels per frame until it sits one row height plus 8 pixels
            // below the logo.
            this.slotY[1] += 80;

            if (this.slotY[1] >= this.logoImage.getHeight() + (this.noSelectImage.getHeight() + 8))
            {
                this.slotY[1] = this.logoImage.getHeight() + (this.noSelectImage.getHeight() + 8);
                ++this.subState;
            }

            return;

        case 3:
            ++this.frameCounter;
            graphics.drawImage(this.logoImage, (Game.screenWidth - this.logoImage.getWidth()) / 2, 0, 0);
            this.logoY = this.logoImage.getHeight();

            for (row = 0; row < 2; ++row)
            {
                graphics.drawImage(this.noSelectImage, (Game.screenWidth - this.noSelectImage.getWidth()) / 2, this.logoY + (this.noSelectImage.getHeight() + 8) * row, 0);
            }

            // From frame 7 the highlight image covers the second row and the bottom image appears;
            // after frame 11 the menu becomes interactive.
            if (this.frameCounter > 6)
            {
                graphics.drawImage(this.yesSelectImage, (Game.screenWidth - this.yesSelectImage.getWidth()) / 2, this.logoImage.getHeight() + (this.noSelectImage.getHeight() + 8), 0);
                graphics.drawImage(this.englishImage, (Game.screenWidth - this.englishImage.getWidth()) / 2, Game.screenHeight - this.englishImage.getHeight() - 8, 0);
            }

            if (this.frameCounter > 10)
            {
                this.frameCounter = 0;
                ++this.subState;
            }

            this.drawMenuText(graphics);
            return;

        case 4:
            graphics.drawImage(this.logoImage, (Game.screenWidth - this.logoImage.getWidth()) / 2, 0, 0);
            this.logoY = this.logoImage.getHeight();

            for (row = 0; row < 2; ++row)
            {
                graphics.drawImage(this.noSelectImage, (Game.screenWidth - this.noSelectImage.getWidth()) / 2, this.logoY + (this.noSelectImage.getHeight() + 8) * row, 0);
            }

            graphics.drawImage(this.yesSelectImage, (Game.screenWidth - this.yesSelectImage.getWidth()) / 2, this.logoImage.getHeight() + (this.noSelectImage.getHeight() + 8), 0);
            graphics.drawImage(this.englishImage, (Game.screenWidth - this.englishImage.getWidth()) / 2, Game.screenHeight - this.englishImage.getHeight() - 8, 0);
            // The arrow image holds two halves: the left half goes above the rows and the right
            // half below them. arrowOffset pushes them apart so they pulse.
            Game.drawRegion(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight(), (Game.screenWidth - this.arrowImage.getWidth() / 2) / 2, this.logoY - this.arrowImage.getHeight() - 4 - this.arrowOffset + 1);
            Game.drawRegion(graphics, this.arrowImage, this.arrowImage.getWidth() / 2, 0, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight(), (Game.screenWidth - this.arrowImage.getWidth() / 2) / 2, this.logoY - this.arrowImage.getHeight() + (this.noSelectImage.getHeight() + 8) * 2 + 4 + this.arrowOffset + 6);
            this.drawMenuText(graphics);
        }
    }

    /**
     * Label sheet of 2 columns by 8 rows: the left column labels the first row and the right
     * column the highlighted second row. With menuIndex 3, the first row shows left row 2 and the
     * second shows right row 3; at index 0, the first row wraps to row 5.
     */
    private void drawMenuText(Graphics graphics)
    {
        if (this.menuIndex - 1 < 0)
        {
            Game.drawRegion(graphics, this.wordsImage, 0, 5 * this.wordsImage.getHeight() / 8, this.wordsImage.getWidth() / 2, this.wordsImage.getHeight() / 8, (Game.screenWidth - this.wordsImage.getWidth() / 2) / 2, this.logoImage.getHeight() + 1);
        }
        else
        {
            Game.drawRegion(graphics, this.wordsImage, 0, (this.menuIndex - 1) * this.wordsImage.getHeight() / 8, this.wordsImage.getWidth() / 2, this.wordsImage.getHeight() / 8, (Game.screenWidth - this.wordsImage.getWidth() / 2) / 2, this.logoImage.getHeight() + 1);
        }

        Game.drawRegion(graphics, this.wordsImage, this.wordsImage.getWidth() / 2, this.menuIndex * this.wordsImage.getHeight() / 8, this.wordsImage.getWidth() / 2, this.wordsImage.getHeight() / 8, (Game.screenWidth - this.wordsImage.getWidth() / 2) / 2, this.logoImage.getHeight() + this.noSelectImage.getHeight() + 8 + 3);
    }

    /**
     * Called once per update(). State 0 grows the bands 5 pixels a step to dialogHeight, so 30
     * takes six steps, and then holds in state 2. State 1 closes fully, 15 a step. State 3 opens
     * 15 a step and then shows the menu.
     */
    private void updateShutter()
    {
        switch (this.state)
        {
        case 0:
            this.shutterHeight += 5;

            if (this.shutterHeight >= this.dialogHeight)
            {
                this.shutterHeight = this.dialogHeight;
                this.state = 2;
            }

            return;

        case 1:
            this.shutterHeight += 15;

            // Stops one step past half height and clamps to half plus 5. On a 240 pixel screen,
            // starting from 30, the heights run 45, 60 and so on to 135; since 135 - 15 >= 120,
            // the height becomes 125.
            if (this.shutterHeight - 15 >= Game.screenHeight / 2)
            {
                this.shutterHeight = Game.screenHeight / 2 + 5;
                this.phase = 8;

                // A skipped intro arrives here with introSkipped set. Phase 8 is then passed over
                // within this same update, so the last text is never built, the shutters start
                // opening and keys return at once.
                if (this.introSkipped)
                {
                    this.state = 3;
                    ++this.phase;
                    this.controller.keyEnabled = true;
                }
            }

        // Case 1 falls into this case, which only returns.
        case 2:
            return;

        case 3:
            this.shutterHeight -= 15;

            if (this.shutterHeight <= 0)
            {
                this.shutterHeight = 0;
                this.state = 4;
            }

        // Case 3 falls into default, which does nothing.
        default:
        }
    }

    public final void update()
    {
        this.controller.update();
        this.updateShutter();
        ++this.tick;

        // tick takes the values 1 to 6 and then 0, so the pattern repeats every 7 updates.
        if (this.tick > 6)
        {
            this.tick = 0;
        }

        // The offsets scale with screen height from a 320 pixel layout: at 320 pixels they are 1,
        // 2 and 4, each held until the next even tick.
        if (this.tick == 2)
        {
            this.arrowOffset = Game.screenHeight / 320;
        }
        else if (this.tick == 4)
        {
            this.arrowOffset = Game.screenHeight * 2 / 320;
        }
        else if (this.tick == 6)
        {
            this.arrowOffset = Game.screenHeight * 4 / 320;
        }

        // While sound is on, a paused player is resumed and a missing one is started on track 0.
        if (Game.soundToggle)
        {
            if (Game.soundPlayer.player != null)
            {
                if (!Game.soundPlayer.isPlaying)
                {
                    Game.soundPlayer.resume();
                }
            }
            else
            {
                Game.soundPlayer.play(0, (byte) -1);
            }
        }
    }

    /**
     * Key codes 53, 56 and 50 are the MIDP number keys 5, 8 and 2; the negative codes are handled
     * beside them.
     */
    public final void onKeyPressed(int keyCode)
    {
        switch (keyCode)
        {
        case -7:
            this.exitPrompt = false;
            return;

        case -6:
        case -5:
        case 53:
            // Only -6 confirms the exit prompt; -5 and 53 do not.
            if (this.exitPrompt && keyCode == -6)
            {
                Game.resetAll();
                Game.midlet.exit();
            }

            // Ends a hold of the bands at bar height during phase 7 by starting the full close.
            if (this.phase == 7 && this.state == 2)
            {
                this.state = 1;
            }

            // Menu choices act only on the finished menu, and each sets Navigation.pending
            // together with a target and a Game mode.
            if (this.subState == 4)
            {
                switch (this.menuIndex)
                {
                case 0:
                    this.exitPrompt = true;
                    break;

                case 1:
                    // When saveExists is set, entry 1 clears it and goes to target 2 in mode 1
                    // with the resume and refresh flags; otherwise it goes to target 9 in mode 4.
                    if (Game.saveExists)
                    {
                        Navigation.target = 2;
                        Game.mode = 1;
                        Navigation.pending = true;
                        Game.saveExists = false;
                        Game.resumeFlag = true;
                        Game.refreshFlag = true;
                    }
                    else
                    {
                        Navigation.target = 9;
                        Game.soundSetting = false;
                        Game.mode = 4;
                        Navigation.pending = true;
                    }

                    break;

                case 2:
                    Navigation.target = 8;
                    Game.soundSetting = false;
                    Game.mode = 0;
                    Navigation.pending = true;
                    break;

                case 3:
                    Navigation.target = 2;
                    Game.mode = 0;
                    Navigation.pending = true;
                    Game.resumeFlag = true;
                    Game.refreshFlag = true;
                    break;

                case 4:
                    Navigation.target = 3;
                    Game.mode = 0;
                    Game.soundSetting = false;
                    Navigation.pending = true;
                    break;

                case 5:
                    // Entry 5 stops the music, tries a platform request, ignores any failure, and
                    // exits.
                    Game.soundPlayer.release();

                    try
                    {
                        Game.midlet.platformRequest("http://wap.portal.example");
                    }
                    catch (Exception e)
                    {
                    }

                    Game.midlet.exit();
                }
            }

            // Skipping the intro: mark all targets hit and jump straight to the closing shutters
            if (this.subState != 4 && this.phase != 7 && this.phase != 9)
            {
                // Every target is marked hit and the crosshair is put on the last one, so the
                // scene matches the end of the shooting steps.
                this.dialogPending = true;
                this.hitFlags[0] = true;
                this.hitFlags[1] = true;
                this.hitFlags[2] = true;
                this.crossX = (this.slotPositions[4] - this.crosshairImage.getWidth() / 2) * Game.screenWidth / 320 + 6;
                this.crossY = (this.slotPositions[5] - this.crosshairImage.getHeight() / 2) * Game.screenHeight / 240 + this.targetImage.getHeight() / 2 - 2;
                // Phase 7 with state 1 hands over to updateShutter(). A press during phase 8 also
                // lands here, so the centred text is dropped as well.
                this.phase = 7;
                this.state = 1;
                this.introSkipped = true;
            }

            return;

        case -2:
        case 56:
            if (this.subState == 4)
            {
                ++this.menuIndex;

                // Down wraps from 5 to 0 and up wraps from 0 to 5, matching the six menu entries.
                if (this.menuIndex == 6)
                {
                    this.menuIndex = 0;
                }
            }

            return;

        case -1:
        case 50:
            if (this.subState == 4)
            {
                --this.menuIndex;

                if (this.menuIndex == -1)
                {
                    this.menuIndex = 5;
                }
            }
        }
    }

    /**
     * Stops the music if a player exists, clears the dialog and drops every image and buffer.
     * load() must run again before this screen can paint or update.
     */
    public final void release()
    {
        if (Game.soundPlayer.player != null)
        {
            Game.soundPlayer.release();
        }

        this.exitWordImage = null;
        this.exitIconImage = null;
        this.bottomBarImage = null;
        this.targetImage = null;
        this.flashA = null;
        this.flashB = null;
        this.crosshairImage = null;
        this.crosshairParts = null;
        this.bulletImage = null;
        this.logoImage = null;
        this.noSelectImage = null;
        this.yesSelectImage = null;
        this.englishImage = null;
        this.wordsImage = null;
        this.smallImage = null;
        this.arrowImage = null;

        if (this.dialog != null)
        {
            this.dialog.clear();
            this.dialog = null;
        }

        this.hitFlags = null;
        this.flashBuffer = null;
        this.shutterBuffer = null;
        this.slotY = null;
        System.gc();
    }
}
