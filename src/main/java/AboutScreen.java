/*
 * Shows a scrollable about page. load() fetches the images, sizes a bordered panel and a clipped
 * text window from the screen size, and makes sure the first music track is prepared. paint()
 * draws the menu layer, the header art, the panel, the scrolled text image with a row of version
 * glyphs under it, and two arrow frames chosen by the scroll position. onKey() moves scrollOffset
 * within its bounds or sets the navigation flags that end this screen, and release() drops
 * everything. load() must run before paint() or onKey(), since both read the images and rectangles
 * it creates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends GameScreen
{
    private Image allUseIcon;
    
    private Image sniperScope;
    
    private Image bottomBar;
    
    private Image shadowImage;
    
    private Image colArrow;
    
    private Image aboutIcon;
    
    private Image topTitle;
    
    private Image aboutWord;
    
    private Image versionNum;
    
    /**
     * Outer bordered box, measured in load() from the screen size alone.
     */
    private DialogRect panelRect;
    
    /**
     * Clip window for the scrolled text, placed inside panelRect below the top icon and above the
     * arrow box.
     */
    private DialogRect textRect;
    
    /**
     * Pixels the text image is shifted up; onKey() keeps it between 0 and aboutWord height * 19 /
     * 131.
     */
    private int scrollOffset;
    
    /**
     * Arrow frame height plus 6 pixels; load() takes it out of the text height and paint() uses it
     * for the outlined arrow box, so both stay in step.
     */
    private int arrowBoxHeight;
    
    /**
     * Created in load(); update() and paint() hand every frame to it.
     */
    private MenuController menuView;
    
    
    public final void release()
    {
        // Music is released only when a player exists, so leaving the screen with no player leaves
        // SoundPlayer alone.
        if(Game.soundPlayer.player != null)
        {
            Game.soundPlayer.release();
        }
        this.allUseIcon = null;
        this.sniperScope = null;
        this.bottomBar = null;
        this.shadowImage = null;
        this.colArrow = null;
        this.aboutIcon = null;
        this.topTitle = null;
        this.aboutWord = null;
        this.versionNum = null;
        this.panelRect = null;
        this.textRect = null;
        if(this.menuView != null)
            this.menuView.release();
        this.menuView = null;
        // Asks the VM to collect the images that were just dropped.
        System.gc();
    }
    
    public final void load()
    {
        this.allUseIcon = Game.loadImage("allUse_icon");
        this.sniperScope = Game.loadImage("allUse_Sniperscope");
        this.bottomBar = Game.loadImage("allUse_Bottom");
        this.shadowImage = Game.loadImage("allUse_Shadow");
        this.colArrow = Game.loadImage("allUse_colArrow");
        this.aboutIcon = Game.loadImage("about_icon");
        this.topTitle = Game.loadImage("selectStage_topTitle");
        this.aboutWord = Game.loadImage("about_word");
        this.versionNum = Game.loadImage("versionNum");
        
        this.panelRect = new DialogRect();
        // On a 240 by 320 screen with integer division: width 240*254/320 = 190, height
        // 320*153/240 = 204, x (240-190)/2 = 25, y 320*59/240 = 78.
        this.panelRect.width = Game.screenWidth * 254 / 320;
        this.panelRect.height = Game.screenHeight * 153 / 240;
        this.panelRect.x = (Game.screenWidth - this.panelRect.width) / 2;
        this.panelRect.y = Game.screenHeight * 59 / 240;
        
        this.arrowBoxHeight = (this.colArrow.getHeight() + 6);
        
        this.textRect = new DialogRect();
        this.textRect.width = this.aboutWord.getWidth();
        // The text height is what remains of the panel after the top icon, the arrow box and a gap
        // of screenHeight*20/320.
        this.textRect.height = (this.panelRect.height - this.allUseIcon.getHeight() - this.arrowBoxHeight - Game.screenHeight * 20 / 320);
        // Centres the text width within the panel width less 26/79 of the shadow width, then moves
        // it right by screenWidth*2/240.
        this.textRect.x = this.panelRect.x + (this.panelRect.width - this.shadowImage.getWidth() * 26 / 79 + 1 - this.aboutWord.getWidth()) / 2 + Game.screenWidth * 2 / 240;
        // Centres the text window vertically in the band between the icon and the arrow box, moved
        // down by the same screenHeight*3/320 that offsets the icon in paint().
        this.textRect.y = this.panelRect.y + Game.screenHeight * 3 / 320 + (this.panelRect.height + this.allUseIcon.getHeight() - this.arrowBoxHeight - this.textRect.height) / 2;
        
        this.menuView = new MenuController();
        this.menuView.init();
        this.menuView.enabled = true;
        this.menuView.wrapping = true;
        
        // SoundPlayer.release() leaves currentTrack as it was, so the player is checked too. Track
        // 0 is rebuilt only when another track was last prepared or the player is gone. A loop
        // count of -1 repeats it without end, and play() only prefetches it.
        if(SoundPlayer.currentTrack != 0 || Game.soundPlayer.player == null)
        {
            Game.soundPlayer.release();
            Game.soundPlayer.play(0, (byte) -1);
        }
        // The track sounds only when the sound toggle is on and resume() starts it.
        if(Game.soundToggle)
        {
            Game.soundPlayer.resume();
        }
    }
    
    public final void onKey(int keyCode)
    {
        switch (keyCode)
        {
            // Either code moves the text down by screenHeight*19/240. On a 320-high screen the
            // step is 25, and with a 262-pixel text image the limit is 262*19/131 = 38, so two
            // presses give 25 and then 38.
            case -2:
            case 56:
                this.scrollOffset += Game.screenHeight * 19 / 240;
                if (this.scrollOffset >= this.aboutWord.getHeight() * 19 / 131) {
                    this.scrollOffset = (this.aboutWord.getHeight() * 19 / 131);
                }
                break;
            case -1:
            // Either code moves the text up by the same step and stops at 0.
            case 50:
                this.scrollOffset -= Game.screenHeight * 19 / 240;
                if (this.scrollOffset <= 0) {
                    this.scrollOffset = 0;
                }
                break;
            case -11:
            // Either code ends this screen by setting the navigation target, the game mode and the
            // pending flag and clearing Game.running; this method switches no screen itself.
            case -7:
                Navigation.target = 1;
                Game.mode = 3;
                Game.running = false;
                Navigation.pending = true;
        }
    }

    public final void update()
    {
        this.menuView.update();
    }

    public final void paint(Graphics graphics)
    {
        // The menu is painted first, so everything drawn after it covers it.
        graphics.setFont(Game.font);
        this.menuView.paint(graphics);
        graphics.drawImage(this.sniperScope, 0, 0, 0);
        graphics.drawImage(this.aboutIcon, Game.screenWidth - this.aboutIcon.getWidth(), 0, 0);
        // Cuts the fourth of five equal horizontal bands from the title image (source y at 3/5 of
        // its height) and places it relative to the scope image.
        Game.drawRegion(graphics, this.topTitle, 0, this.topTitle.getHeight() * 3 / 5, this.topTitle.getWidth(), this.topTitle.getHeight() / 5, this.sniperScope.getWidth() * 33 / 240 + 19, (this.sniperScope.getHeight() * 27 / 105 - this.topTitle.getHeight() / 5) / 2 + this.sniperScope.getHeight() * 32 / 105 - 8);
        graphics.setColor(175, 163, 130);
        graphics.drawRect(this.panelRect.x, this.panelRect.y, this.panelRect.width, this.panelRect.height);
        graphics.setColor(0, 0, 0);
        // drawRect covers width+1 by height+1 pixels, so filling from x+1, y+1 with width-1 and
        // height-1 blacks out exactly the inside and leaves the outline.
        graphics.fillRect(this.panelRect.x + 1, this.panelRect.y + 1, this.panelRect.width - 1, this.panelRect.height - 1);
        graphics.drawImage(this.allUseIcon, (this.panelRect.width - this.allUseIcon.getWidth()) / 2 + this.panelRect.x, this.panelRect.y + Game.screenHeight * 3 / 320, 0);
        graphics.drawImage(this.shadowImage, Game.screenWidth * 254 / 320, Game.screenHeight * 55 / 240, 0);
        // Saves the caller's clip so the limit to the text window can be undone after the text is
        // drawn.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.textRect.x, this.textRect.y, this.textRect.width, this.textRect.height);
        // Shifting the image up by scrollOffset inside the clip shows a moving window onto the
        // text image.
        graphics.drawImage(this.aboutWord, this.textRect.x, this.textRect.y - this.scrollOffset, 0);

        // version number digits, each cut from a strip of 12 glyphs
        Game.drawRegion(graphics, this.versionNum, 0, 0, this.versionNum.getWidth() / 12, this.versionNum.getHeight(), this.textRect.x + (this.textRect.width - this.versionNum.getWidth() * 6 / 12) / 2, this.aboutWord.getHeight() * 19 / 131 + this.textRect.y - this.scrollOffset + 3);

        // The six glyphs sit side by side. Their left edges are at the text window centre minus 3,
        // 2 and 1 cell widths, then at the centre and plus 1 and 2 cells, and the source x picks
        // cells 0, 3, 1, 2, 1 and 2 in that order. All share one y just under the aboutWord
        // height*19/131 mark, so they scroll with the text.
        Game.drawRegion(graphics, this.versionNum, this.versionNum.getWidth() * 3 / 12, 0, this.versionNum.getWidth() / 12, this.versionNum.getHeight(), this.textRect.x + (this.textRect.width - this.versionNum.getWidth() * 4 / 12) / 2, this.aboutWord.getHeight() * 19 / 131 + this.textRect.y - this.scrollOffset + 3);

        Game.drawRegion(graphics, this.versionNum, this.versionNum.getWidth() / 12, 0, this.versionNum.getWidth() / 12, this.versionNum.getHeight(), this.textRect.x + (this.textRect.width - this.versionNum.getWidth() * 2 / 12) / 2, this.aboutWord.getHeight() * 19 / 131 + this.textRect.y - this.scrollOffset + 3);

        Game.drawRegion(graphics, this.versionNum, this.versionNum.getWidth() * 2 / 12, 0, this.versionNum.getWidth() / 12, this.versionNum.getHeight(), this.textRect.x + this.textRect.width / 2, this.aboutWord.getHeight() * 19 / 131 + this.textRect.y - this.scrollOffset + 3);

        Game.drawRegion(graphics, this.versionNum, this.versionNum.getWidth() / 12, 0, this.versionNum.getWidth() / 12, this.versionNum.getHeight(), this.textRect.x + (this.textRect.width + this.versionNum.getWidth() * 2 / 12) / 2, this.aboutWord.getHeight() * 19 / 131 + this.textRect.y - this.scrollOffset + 3);

        Game.drawRegion(graphics, this.versionNum, this.versionNum.getWidth() * 2 / 12, 0, this.versionNum.getWidth() / 12, this.versionNum.getHeight(), this.textRect.x + (this.textRect.width + this.versionNum.getWidth() * 4 / 12) / 2, this.aboutWord.getHeight() * 19 / 131 + this.textRect.y - this.scrollOffset + 3);

        // Restoring the clip lets the arrows and the bottom bar draw outside the text window.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);

        graphics.setColor(85, 79, 63);
        // Outlines a box three quarters of the arrow image wide, which holds the two arrow slots
        // side by side near the bottom of the panel.
        graphics.drawRect(this.panelRect.x + (this.panelRect.width - this.shadowImage.getWidth() * 26 / 79 + 1 - this.colArrow.getWidth() * 3 / 4) / 2, this.panelRect.y + this.panelRect.height - this.arrowBoxHeight - Game.screenHeight * 5 / 320, this.colArrow.getWidth() * 3 / 4 - 1, this.arrowBoxHeight);

        // colArrow holds four frames, each a quarter of its width. This right slot shows frame 3
        // once scrollOffset reaches aboutWord height*19/153 and frame 1 before that. For a
        // 262-pixel image that is 32, while scrolling stops at 38.
        if (this.scrollOffset >= this.aboutWord.getHeight() * 19 / 153) {
            Game.drawRegion(graphics, this.colArrow, this.colArrow.getWidth() * 3 / 4, 0, this.colArrow.getWidth() / 4, this.colArrow.getHeight(), this.panelRect.x + (this.panelRect.width - this.shadowImage.getWidth() * 26 / 79 + 1 - this.colArrow.getWidth() * 3 / 4) / 2 + this.colArrow.getWidth() / 8 + this.colArrow.getWidth() / 4, this.panelRect.y + this.panelRect.height - this.arrowBoxHeight - 5 + (this.arrowBoxHeight - this.colArrow.getHeight()) / 2 + 3);
        } else {
            Game.drawRegion(graphics, this.colArrow, this.colArrow.getWidth() / 4, 0, this.colArrow.getWidth() / 4, this.colArrow.getHeight(), this.panelRect.x + (this.panelRect.width - this.shadowImage.getWidth() * 26 / 79 + 1 - this.colArrow.getWidth() * 3 / 4) / 2 + this.colArrow.getWidth() / 8 + this.colArrow.getWidth() / 4, this.panelRect.y + this.panelRect.height - this.arrowBoxHeight - 5 + (this.arrowBoxHeight - this.colArrow.getHeight()) / 2 + 3);
        }

        // The left slot, a quarter arrow width left of the right one, shows frame 2 while the text
        // is at the top and frame 0 once it has moved.
        if (this.scrollOffset <= 0) {
            Game.drawRegion(graphics, this.colArrow, this.colArrow.getWidth() * 2 / 4, 0, this.colArrow.getWidth() / 4, this.colArrow.getHeight(), this.panelRect.x + (this.panelRect.width - this.shadowImage.getWidth() * 26 / 79 + 1 - this.colArrow.getWidth() * 3 / 4) / 2 + this.colArrow.getWidth() / 8, this.panelRect.y + this.panelRect.height - this.arrowBoxHeight - 5 + (this.arrowBoxHeight - this.colArrow.getHeight()) / 2 + 3);
        } else {
            Game.drawRegion(graphics, this.colArrow, 0, 0, this.colArrow.getWidth() / 4, this.colArrow.getHeight(), this.panelRect.x + (this.panelRect.width - this.shadowImage.getWidth() * 26 / 79 + 1 - this.colArrow.getWidth() * 3 / 4) / 2 + this.colArrow.getWidth() / 8, this.panelRect.y + this.panelRect.height - this.arrowBoxHeight - 5 + (this.arrowBoxHeight - this.colArrow.getHeight()) / 2 + 3);
        }

        // Draws the second of eight equal cells of the bottom bar in the lower right corner.
        Game.drawRegion(graphics, this.bottomBar, this.bottomBar.getWidth() / 8, 0, this.bottomBar.getWidth() / 8, this.bottomBar.getHeight(), Game.screenWidth - this.bottomBar.getWidth() / 8, Game.screenHeight - this.bottomBar.getHeight());
    }
}
