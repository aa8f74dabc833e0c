/*
 * Drives a two-screen stage selection scene: a scrollable list of stages showing numbers, names,
 * star counts and state icons, and an introduction screen for one stage with its picture, a title
 * box and a clipped, scrollable text image. init loads every image and derives the panel, list and
 * menu rectangles from the screen size, so it must run before paint, onKey or pauseBackground;
 * release drops those references again. paint and onKey both branch first on Game.inMenu, which
 * hands drawing and keys to stageMenu, and otherwise on phase, which picks the list or the
 * introduction. The selection is scrollRow + cursorRow, a 0-based stage index shared by the
 * drawing code, the key handling and the scroll-bar thumb. Confirming it either opens the
 * introduction through loadStageImages or, for an index past Game.lastOpenStage, opens the menu
 * text through confirmStage.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageSelectScene {

    // ==================== 图片资源 ====================

    /** 关卡状态图片（横向三帧） */
    private Image stageStateImage;

    /** 选中行背景图 */
    private Image selectBgImage;

    /** 数字图片（关卡编号） */
    private Image numImage;

    /** 关卡名称文字图片 */
    private Image stageNameImage;

    /** 星级图片 */
    private Image starImage;

    /** 列名图片（纵向三段） */
    private Image colNameImage;

    /** 关卡选择框上方标题 */
    private Image titleImage;

    /** 顶部标题图片（纵向五帧） */
    private Image topTitleImage;

    /** 关卡列表界面右上角图标 */
    private Image iconImage;

    /** 面板顶部通用图标 */
    private Image allUseIcon;

    /** 背景图 */
    private Image sniperscopeImage;

    /** 底部左右按键图 */
    private Image bottomImage;

    /** 上下箭头图片 */
    private Image colArrowImage;

    /** 当前关卡的介绍图片 */
    private Image introduceImage;

    /** stageWord图片（关卡文字说明） */
    private Image stageWordImage;

    /** 关卡简介图标 */
    private Image introduceIconImage;

    /** 关卡简介标题 */
    private Image introduceTitleImage;

    /** 标题框两侧的黄色箭头 */
    private Image yellowArrowImage;

    /** 扫描线特效用的小图（七帧） */
    private Image smallImage;

    /** 滚动条 */
    private Image scrollImage;

    // ==================== 阶段状态 ====================

    /** 当前场景：0=关卡列表界面，1=关卡简介界面 */
    private int phase = 0;
    /**
     * selectPhase and introPhase are the two values that phase is compared with and assigned.
     * phase starts at the list value, and init only changes it when Game.mode is 3.
     */
    private int selectPhase = 0;
    private int introPhase  = 1;

    /** 关卡文字的滚动偏移 */
    private int scrollY;

    private DialogRect wordRect;   // 关卡文字区域
    private DialogRect introRect;  // 关卡标题框

    // ==================== 面板布局矩形 ====================

    /** 选择关卡公用背景面板 */
    private DialogRect panelRect;
    /** 关卡列表面板 */
    private DialogRect listRect;

    /** colArrow 图片高度 + 上下各3px间距 */
    private int arrowSpace;

    /** 列表可见行数 */
    private int visibleRows;

    /** 光标在可见列表中的行索引 */
    private int cursorRow;

    /** 列表当前滚动偏移行数 */
    private int scrollRow;

    // ==================== 菜单界面 ====================

    /** 菜单界面的背景 */
    private MenuController backdrop;

    /** menu菜单 */
    private StageMenu stageMenu;

    /** menu 屏幕中间面板矩形 */
    private DialogRect menuRect;
    /**
     * arrowFrame is the scroll-bar thumb step, kept in 0..9 by the up and down keys. arrowStep is
     * the pixel distance per step, set in init to a tenth of the list height. Example: a 96 px
     * list gives arrowStep 9 and a thumb offset from 0 to 81.
     */
    private byte arrowFrame;
    private byte arrowStep;

    // ==================== 扫描线特效 ====================

    /** 扫描线横坐标 */
    public int scanX = -1;

    /** 第二条扫描线距屏幕右边的偏移 */
    public int slideOffset = 0;

    /** 扫描线动画阶段：0、1、2 */
    public byte slidePhase;

    // ==================== 初始化 ====================

    /** 加载指定关卡的介绍图与文字图，并计算布局 */
    private void loadStageImages(int i) {
        // Callers pass a 1-based number (selected index + 1, or Game.selectedStage), so stage
        // index 0 reads /png/introduce1.png and /png/stageWord1.png. On an IOException the
        // assignments after the failing call do not run, and those fields keep their earlier
        // values.
        try {
            introduceImage = Image.createImage(
                    new StringBuffer("/png/introduce")
                            .append(i).append(".png").toString());
            stageWordImage = Image.createImage(
                    new StringBuffer("/png/stageWord")
                            .append(i).append(".png").toString());
        } catch (IOException e) {
        }

        // 关卡标题框
        introRect        = new DialogRect();
        // The title box takes the width of the text image so that both boxes line up. Its height
        // is one of the ten title rows plus 6 px scaled by screenHeight/320. Example: a 200 px
        // title strip on a 320 px tall screen gives 20 + 6 = 26.
        introRect.width  = stageWordImage.getWidth();
        introRect.height = introduceTitleImage.getHeight() / 10
                           + 6 * Game.screenHeight / 320;
        // Centered horizontally in the panel and placed 10 scaled px under the panel's common
        // icon. With the panel at y 77 and a 30 px icon on a 320 px screen, that is y 117.
        introRect.x = panelRect.x
                      + (panelRect.width - introRect.width) / 2;
        // 位于面板通用图标下方
        introRect.y = panelRect.y
                      + allUseIcon.getHeight()
                      + 10 * Game.screenHeight / 320;

        // 关卡文字面板
        wordRect        = new DialogRect();
        wordRect.width  = stageWordImage.getWidth();
        wordRect.height = 46;       // 文字显示面板高度
        // The text box is centered on the screen rather than on the panel. The panel is itself
        // centered on the screen, so the two agree up to integer rounding.
        wordRect.x      = (Game.screenWidth - wordRect.width) / 2;
        // The first terms put the box under the picture: icon, 15 scaled px, title box, picture.
        // The bracket is the panel height left after icon, 20 scaled px, title box, picture, arrow
        // row and the 46 px box; half of it is added to split that leftover. Example: panel 204,
        // icon 30, title box 26, picture 80, arrowSpace 16 on a 320 px screen give a leftover of
        // 204 - 218 = -14, so y = 77 + 30 + 15 + 26 + 80 - 7 = 221 before the 12 px shift.
        wordRect.y      = panelRect.y
                          + allUseIcon.getHeight()
                          + 15 * Game.screenHeight / 320
                          + introRect.height
                          + introduceImage.getHeight()
                          + (panelRect.height
                             - (allUseIcon.getHeight()
                                + 20 * Game.screenHeight / 320
                                + introRect.height
                                + introduceImage.getHeight()
                                + arrowSpace
                                + wordRect.height))
                            / 2;
        // The whole text box is moved 12 px up.
        wordRect.y -= 12;
    }

    public final void init() {
        // Every image is loaded before any layout, because the rectangles below are sized from the
        // image heights and widths.
        smallImage        = Game.loadImage("small");
        stageStateImage   = Game.loadImage("selectStage_stageState");
        selectBgImage     = Game.loadImage("selectStage_selectBG");
        numImage          = Game.loadImage("selectStage_num");
        stageNameImage    = Game.loadImage("selectStage_stageName");
        starImage         = Game.loadImage("selectStage_star");
        colNameImage      = Game.loadImage("selectStage_colName");
        titleImage        = Game.loadImage("selectStage_title");
        topTitleImage     = Game.loadImage("selectStage_topTitle");
        iconImage         = Game.loadImage("selectStage_icon");
        allUseIcon        = Game.loadImage("allUse_icon");
        sniperscopeImage  = Game.loadImage("allUse_Sniperscope");
        bottomImage       = Game.loadImage("allUse_Bottom");
        colArrowImage     = Game.loadImage("allUse_colArrow");
        introduceIconImage  = Game.loadImage("introduce_icon");
        introduceTitleImage = Game.loadImage("introduce_tittle");
        yellowArrowImage  = Game.loadImage("allUse_yellowArrow");
        scrollImage       = Game.loadImage("scroll");

        // 中间统一面板布局
        panelRect        = new DialogRect();
        // The panel is scaled from a 320x240 design: width by screenWidth/320, height and y by
        // screenHeight/240. On a 240x320 screen this gives width 190, height 204, x 25 and y 77
        // (58 * 320 / 240 = 77.3, truncated).
        panelRect.width  = 254 * Game.screenWidth  / 320;
        panelRect.height = 153 * Game.screenHeight / 240;
        panelRect.x      = (Game.screenWidth - panelRect.width) / 2;
        panelRect.y      = 58 * Game.screenHeight / 240;

        // The arrow row height is the arrow image plus 3 px above and below. It is used by the
        // list layout, by the text box layout and by both arrow boxes.
        arrowSpace = colArrowImage.getHeight() + 6;

        // 关卡列表（高度按可见行数计算）
        listRect        = new DialogRect();
        // On a 240x320 screen listRect is 140 wide and starts at y 168. Being centered in the
        // panel, it starts at x 25 + 25 = 50.
        listRect.width  = 187 * Game.screenWidth  / 320;
        listRect.y      = 126 * Game.screenHeight / 240;
        // Counts the rows that fit in the panel after the fixed parts: 20 px, icon, title, arrow
        // row, one column-name frame and 4 px. Each row is a state icon plus 4 px. Example: 204 -
        // (20 + 30 + 20 + 16 + 12 + 4) = 102, and with 20 px icons (24 px pitch) that gives 4
        // rows; integer division drops the partial row.
        visibleRows     = (panelRect.height
                           - (20
                              + allUseIcon.getHeight()
                              + titleImage.getHeight()
                              + arrowSpace
                              + colNameImage.getHeight() / 3
                              + 4))
                          / (stageStateImage.getHeight() + 4);
        // The height is snapped to whole rows (4 x 24 = 96 in that example), so the separators and
        // the clip in paintStageList end on a row boundary.
        listRect.height = visibleRows * (stageStateImage.getHeight() + 4);
        listRect.x      = panelRect.x
                          + (panelRect.width - listRect.width) / 2;

        // 找出最后一个可进入的关卡索引
        for (int i = 0; i < Game.stageOpen.length; i++) {
            if (i + 1 <= Game.stageOpen.length - 1) {
                if (Game.stageOpen[i] && !Game.stageOpen[i + 1]) {
                    Game.lastOpenStage = (byte) i;
                    break;
                }
            } else {
                Game.lastOpenStage
                    = (byte)(Game.stageOpen.length - 1);
            }
        }

        // 初始光标选中第一个关卡
        cursorRow = 0;
        scrollRow = 0;

        // When Game.mode is 3 the scene opens straight on the intro of the already chosen 1-based
        // selectedStage.
        if (Game.mode == 3) {
            // This runs after panelRect, arrowSpace, allUseIcon and introduceTitleImage are set,
            // because loadStageImages lays out its boxes from them. The list cursor is still at 0
            // here, so it does not follow the chosen stage.
            loadStageImages(Game.selectedStage);
            phase = introPhase;
        }

        // The backdrop is recreated on every init. paint, paintMenu and pauseBackground all use
        // it, so none of them may run before init.
        backdrop = new MenuController();
        backdrop.init();
        backdrop.focusable = true;
        backdrop.visible   = true;
        // The menu rectangle uses 240 for width and 320 for height as its design base, unlike the
        // panel. On a 240x320 screen it is 198 x 241 at (21, 41). It is built once and rebuilt
        // only after release clears it.
        if (menuRect == null) {
            menuRect        = new DialogRect();
            menuRect.width  = 198 * Game.screenWidth  / 240;
            menuRect.height = 241 * Game.screenHeight / 320;
            menuRect.x      = (Game.screenWidth - menuRect.width) / 2;
            menuRect.y      = 41 * Game.screenHeight / 320;
        }
        Game.menuState = 1;

        // Progress is loaded before the menu is built, so the stageRecords check below sees the
        // stored data.
        Game.loadProgress();
        // The menu gets the menu rectangle narrowed by Game.margin on each side.
        stageMenu = new StageMenu(
                menuRect.x + Game.margin,
                menuRect.y,
                menuRect.width - Game.margin * 2,
                menuRect.height);

        // With no record for the first stage, the menu opens on the text of its first item and
        // progress is saved at once. Otherwise the menu opens normally.
        if (Game.stageRecords[0] == null) {
            stageMenu.showText(stageMenu.items[0]);
            Game.saveProgress();
        } else {
            stageMenu.showMenu();
        }

        arrowStep  = (byte)(listRect.height / 10);
        arrowFrame = 0;
        // Track 0 is restarted only when another track is current or no player exists, so coming
        // back with track 0 already loaded keeps it playing. It is then resumed only if
        // Game.soundToggle is set.
        if (SoundPlayer.currentTrack != 0
                || Game.soundPlayer.player == null) {
            Game.soundPlayer.release();
            Game.soundPlayer.play(0, (byte)-1);
        }
        if (Game.soundToggle) Game.soundPlayer.resume();
    }

    public final void release() {
        // Stops sound and drops the menu, the backdrop, the images and every layout rectangle, so
        // init must run again before this scene is painted or gets keys. phase, scrollY, the
        // cursor fields and the scan-line fields keep their values.
        Game.soundPlayer.release();
        if (stageMenu     != null) { stageMenu.release();  stageMenu      = null; }
        smallImage     = null;
        stageStateImage  = null;
        numImage         = null;
        stageNameImage   = null;
        starImage        = null;
        colNameImage     = null;
        titleImage       = null;
        topTitleImage    = null;
        iconImage        = null;
        allUseIcon       = null;
        sniperscopeImage   = null;
        bottomImage        = null;
        colArrowImage      = null;
        introduceImage     = null;
        stageWordImage     = null;
        introduceIconImage  = null;
        introduceTitleImage = null;
        yellowArrowImage    = null;
        selectBgImage       = null;
        wordRect            = null;
        introRect           = null;
        panelRect           = null;
        listRect            = null;
        menuRect            = null;
        if (backdrop != null) {
            backdrop.release();
            backdrop = null;
        }
        System.gc();
    }

    // ==================== 绘制 ====================

    public final void paint(Graphics g) {
        // Game.inMenu decides what fills the whole screen. When it is set, the stage menu is drawn
        // over the backdrop; otherwise the backdrop, header and panel of the current phase are
        // drawn.
        if (!Game.inMenu) {
            g.setFont(Game.font);
            backdrop.paint(g);
            paintHeader(g);
            paintPanel(g);
        } else {
            paintMenu(g);
            stageMenu.paint(g);
        }
    }

    private void paintMenu(Graphics g) {
        // The backdrop is forced visible on every frame before it is drawn. A black box with a
        // 0xAFA382 outline then covers the menu area.
        backdrop.visible = true;
        backdrop.paint(g);
        g.setColor(0x000000);
        g.fillRect(menuRect.x, menuRect.y, menuRect.width, menuRect.height);
        g.setColor(0xAFA382);
        g.drawRect(menuRect.x, menuRect.y, menuRect.width, menuRect.height);
        // The left key graphic is hidden while the menu state is 4, 5, 6, 7 or 8, and in state 1
        // unless confirmEnabled is set; the right one is hidden only in state 4. bottomImage holds
        // eight equal columns. Only the first two are used: column 0 at the bottom left and column
        // 1 at the bottom right.
        if (stageMenu != null
                && stageMenu.state != 7
                && stageMenu.state != 8
                && stageMenu.state != 6
                && stageMenu.state != 4
                && stageMenu.state != 5
                && (stageMenu.state != 1 || stageMenu.confirmEnabled)) {
            Game.drawRegion(g, bottomImage, 0, 0, bottomImage.getWidth()/8, bottomImage.getHeight(), 0, Game.screenHeight - bottomImage.getHeight());
        }
        if (stageMenu != null && stageMenu.state != 4) {
            Game.drawRegion(g, bottomImage, bottomImage.getWidth()/8, 0, bottomImage.getWidth()/8, bottomImage.getHeight(),
                    Game.screenWidth - bottomImage.getWidth()/8, Game.screenHeight - bottomImage.getHeight());
        }
    }

    // ==================== 扫描线特效 ====================

    private void paintScanLine(Graphics g) {
        // Each frame, the seven columns of smallImage's seven-frame strip are drawn once each at
        // random screen positions. They only show where the caller's clip allows.
        for (int cell = 0; cell < 7; cell++) {
            int x = Game.randomInt(Game.screenWidth);
            int y = Game.randomInt(Game.screenHeight);
            Game.drawRegion(g, smallImage,
                    cell * smallImage.getWidth() / 7, 0,
                    smallImage.getWidth() / 7, smallImage.getHeight(),
                    x, y);
        }
        // Draws two vertical lines: one at scanX, moving right, and one at screenWidth + 1 -
        // slideOffset.
        g.setColor(0xF3F4EF);
        g.drawLine(scanX, 0, scanX, Game.screenHeight);
        g.drawLine(Game.screenWidth + 1 - slideOffset, 0,
                   Game.screenWidth + 1 - slideOffset, Game.screenHeight);
        // scanX runs -1, 4, 9, ... and wraps back to -1 once it reaches screenWidth + 1. On a 240
        // px screen that happens after 49 steps, at 244.
        scanX += 5;                     // 扫描线每帧移动5像素
        if (scanX >= Game.screenWidth + 1) scanX = -1;

        // slidePhase cycles through 0, 1 and 2. Phase 0 moves the second line left 4 px per frame
        // until the first line is at least 10 px past it; phase 1 moves it right 8 px per frame
        // back to the edge; phase 2 moves it left to 24 px and restarts phase 0 from offset 0.
        // Example from the initial values on a 240 px screen: after n frames scanX = 5n - 1 and
        // slideOffset = 4n, so phase 0 ends when 9n - 241 >= 10, at n = 28.
        switch (slidePhase) {
            case 0:
                slideOffset += 4;
                if (scanX - (Game.screenWidth - slideOffset) >= 10) slidePhase++;
                break;
            case 1:
                slideOffset -= 8;
                if (slideOffset <= 0) { slideOffset = 0; slidePhase++; }
                break;
            case 2:
                slideOffset += 4;
                if (slideOffset >= 24) { slideOffset = 0; slidePhase = 0; }
                break;
        }
    }

    // ==================== 顶部区域：背景 + 标题 + 图标 + 底部栏 ====================

    private void paintHeader(Graphics g) {
        // 顶部
        g.drawImage(sniperscopeImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // topTitleImage holds five equal rows. The list shows the last row (4/5 of the height
        // down) and the introduction shows the second, both at (66/320, 22/240) of the screen. The
        // right-hand icon of each phase is aligned to the top-right corner.
        if (phase == selectPhase) {
            Game.drawRegion(g, topTitleImage,
                    0, topTitleImage.getHeight()*4/5,
                    topTitleImage.getWidth(), topTitleImage.getHeight()/5,
                    66 * Game.screenWidth  / 320,
                    22 * Game.screenHeight / 240);
            g.drawImage(iconImage,
                    Game.screenWidth - iconImage.getWidth(), 0,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            Game.drawRegion(g, topTitleImage,
                    0, topTitleImage.getHeight()/5,
                    topTitleImage.getWidth(), topTitleImage.getHeight()/5,
                    66 * Game.screenWidth  / 320,
                    22 * Game.screenHeight / 240);
            g.drawImage(introduceIconImage,
                    Game.screenWidth - introduceIconImage.getWidth(), 0,
                    Graphics.LEFT | Graphics.TOP);
        }

        // 底部左右按键
        Game.drawRegion(g, bottomImage,
                0, 0, bottomImage.getWidth()/8, bottomImage.getHeight(),
                0, Game.screenHeight - bottomImage.getHeight());
        // Unlike paintMenu, this method always draws both key graphics.
        Game.drawRegion(g, bottomImage,
                bottomImage.getWidth()/8, 0,
                bottomImage.getWidth()/8, bottomImage.getHeight(),
                Game.screenWidth - bottomImage.getWidth()/8,
                Game.screenHeight - bottomImage.getHeight());
    }

    // ==================== 中间统一面板 ====================

    private void paintPanel(Graphics g) {
        // 面板边框
        g.setColor(0xAFA382);
        // drawRect covers width + 1 by height + 1 pixels. Filling from x + 1 with width - 1 and
        // height - 1 therefore paints only the inside and leaves the outline intact.
        g.drawRect(panelRect.x, panelRect.y, panelRect.width, panelRect.height);
        g.setColor(0x000000);
        g.fillRect(panelRect.x + 1, panelRect.y + 1,
                   panelRect.width - 1, panelRect.height - 1);

        // 公共标题图标
        g.drawImage(allUseIcon,
                (panelRect.width - allUseIcon.getWidth()) / 2 + panelRect.x,
                panelRect.y + 4, Graphics.LEFT | Graphics.TOP);

        if (phase == selectPhase) {
            // ---- phase0：关卡列表 ----
            g.drawImage(titleImage,
                    (panelRect.width - titleImage.getWidth()) / 2 + panelRect.x,
                    panelRect.y + allUseIcon.getHeight() + 8,
                    Graphics.LEFT | Graphics.TOP);

            // 列名
            Game.drawRegion(g, colNameImage,
                    0, 0, colNameImage.getWidth(), colNameImage.getHeight()/3,
                    73 * Game.screenWidth / 320, 108 * Game.screenHeight / 240);
            // colNameImage holds three equal rows, one per column heading. They are drawn at fixed
            // scaled x positions 73, 157 and 223 of 320, all at y 108 of 240.
            Game.drawRegion(g, colNameImage,
                    0, colNameImage.getHeight()/3,
                    colNameImage.getWidth(), colNameImage.getHeight()/3,
                    157 * Game.screenWidth / 320, 108 * Game.screenHeight / 240);
            Game.drawRegion(g, colNameImage,
                    0, colNameImage.getHeight()*2/3,
                    colNameImage.getWidth(), colNameImage.getHeight()/3,
                    223 * Game.screenWidth / 320, 108 * Game.screenHeight / 240);

            // The stage rows are drawn after the headings and before the arrow box and the scroll
            // bar. paintStageList restores the clip it sets.
            paintStageList(g);

            // colArrow
            g.setColor(0x554F3F);
            // The box is three quarters of the arrow image wide and arrowSpace tall. It is
            // centered horizontally on the list and vertically in the gap between the list bottom
            // and the panel bottom. Example: panel bottom 281, list bottom 264 and arrowSpace 16
            // give y = (281 + 264 - 16) / 2 = 264.
            g.drawRect(
                    listRect.x + (listRect.width - colArrowImage.getWidth()*3/4)/2,
                    (panelRect.y + panelRect.height
                     + listRect.y + listRect.height - arrowSpace)/2,
                    colArrowImage.getWidth()*3/4 - 1, arrowSpace);
            // colArrowImage has four quarter-width frames. The up slot shows frame 2 when the
            // selection is on index 0 and frame 0 otherwise. Both slots start W/8 inside the box
            // and lie W/4 apart, so the two frames fill its middle half.
            if (scrollRow + cursorRow == 0) {
                Game.drawRegion(g, colArrowImage,
                        colArrowImage.getWidth()*2/4, 0,
                        colArrowImage.getWidth()/4, colArrowImage.getHeight(),
                        listRect.x
                        + (listRect.width - colArrowImage.getWidth()*3/4)/2
                        + colArrowImage.getWidth()/8,
                        (panelRect.y + panelRect.height
                         + listRect.y + listRect.height
                         - colArrowImage.getHeight())/2);
            } else {
                Game.drawRegion(g, colArrowImage,
                        0, 0,
                        colArrowImage.getWidth()/4, colArrowImage.getHeight(),
                        listRect.x
                        + (listRect.width - colArrowImage.getWidth()*3/4)/2
                        + colArrowImage.getWidth()/8,
                        (panelRect.y + panelRect.height
                         + listRect.y + listRect.height
                         - colArrowImage.getHeight())/2);
            }
            // The down slot shows frame 3 when the selected index is 9 and frame 1 at any other
            // index.
            if (scrollRow + cursorRow == 9) {
                Game.drawRegion(g, colArrowImage,
                        colArrowImage.getWidth()*3/4, 0,
                        colArrowImage.getWidth()/4, colArrowImage.getHeight(),
                        listRect.x
                        + (listRect.width - colArrowImage.getWidth()*3/4)/2
                        + colArrowImage.getWidth()/8
                        + colArrowImage.getWidth()/4,
                        (panelRect.y + panelRect.height
                         + listRect.y + listRect.height
                         - colArrowImage.getHeight())/2);
            } else {
                Game.drawRegion(g, colArrowImage,
                        colArrowImage.getWidth()/4, 0,
                        colArrowImage.getWidth()/4, colArrowImage.getHeight(),
                        listRect.x
                        + (listRect.width - colArrowImage.getWidth()*3/4)/2
                        + colArrowImage.getWidth()/8
                        + colArrowImage.getWidth()/4,
                        (panelRect.y + panelRect.height
                         + listRect.y + listRect.height
                         - colArrowImage.getHeight())/2);
            }

            // 滚动条
            paintScrollBar(g);
        } else {
            // ---- phase1：关卡简介 ----
            g.setColor(0x554F3F);
            // Outlines the title box laid out by loadStageImages. That method must have run for
            // the current stage before this branch is painted.
            g.drawRect(introRect.x, introRect.y,
                       introRect.width, introRect.height);

            // 标题框两侧箭头
            Game.drawRegion(g, yellowArrowImage,
                    yellowArrowImage.getWidth()/2, 0,
                    yellowArrowImage.getWidth()/2, yellowArrowImage.getHeight(),
                    introRect.x + yellowArrowImage.getWidth(),
                    introRect.y
                    + (introRect.height - yellowArrowImage.getHeight())/2);
            // yellowArrowImage is split into two halves. The right half is drawn twice side by
            // side, starting one full image width inside the box's left edge. The left half is
            // drawn twice side by side, ending one full image width inside its right edge. All
            // four are vertically centered in the box.
            Game.drawRegion(g, yellowArrowImage,
                    yellowArrowImage.getWidth()/2, 0,
                    yellowArrowImage.getWidth()/2, yellowArrowImage.getHeight(),
                    introRect.x
                    + yellowArrowImage.getWidth()*3/2,
                    introRect.y
                    + (introRect.height - yellowArrowImage.getHeight())/2);
            Game.drawRegion(g, yellowArrowImage,
                    0, 0,
                    yellowArrowImage.getWidth()/2, yellowArrowImage.getHeight(),
                    introRect.x + introRect.width
                    - yellowArrowImage.getWidth()*3/2,
                    introRect.y
                    + (introRect.height - yellowArrowImage.getHeight())/2);
            Game.drawRegion(g, yellowArrowImage,
                    0, 0,
                    yellowArrowImage.getWidth()/2, yellowArrowImage.getHeight(),
                    introRect.x + introRect.width
                    - yellowArrowImage.getWidth()*4/2,
                    introRect.y
                    + (introRect.height - yellowArrowImage.getHeight())/2);

            // 关卡标题（部分关卡按半个图宽居中）
            if (Game.selectedStage < 4
                    || Game.selectedStage == 8
                    || Game.selectedStage == 10
                    || Game.selectedStage == 5) {
                // introduceTitleImage holds ten rows, and the 1-based Game.selectedStage picks row
                // selectedStage - 1, so it must be 1..10. Stages 1, 2, 3, 5, 8 and 10 are centered
                // on the full image width. The others are positioned from half the width, which
                // places them a quarter image width further right. The + 1 moves the title one
                // pixel below vertical center.
                Game.drawRegion(g, introduceTitleImage,
                        0, (Game.selectedStage-1)*introduceTitleImage.getHeight()/10,
                        introduceTitleImage.getWidth(), introduceTitleImage.getHeight()/10,
                        introRect.x
                        + (introRect.width - introduceTitleImage.getWidth())/2,
                        introRect.y
                        + (introRect.height - introduceTitleImage.getHeight()/10)/2 + 1);
            } else {
                Game.drawRegion(g, introduceTitleImage,
                        0, (Game.selectedStage-1)*introduceTitleImage.getHeight()/10,
                        introduceTitleImage.getWidth(), introduceTitleImage.getHeight()/10,
                        introRect.x
                        + (introRect.width - introduceTitleImage.getWidth()/2)/2,
                        introRect.y
                        + (introRect.height - introduceTitleImage.getHeight()/10)/2 + 1);
            }

            // 介绍图片（位于标题框下方）
            int oldClipX      = g.getClipX();
            // The current clip is saved so it can be restored after the picture and the text have
            // been drawn through narrower clips.
            int oldClipY      = g.getClipY();
            int oldClipWidth  = g.getClipWidth();
            int oldClipHeight = g.getClipHeight();
            
            // 设置裁剪区域，确保图片不会超出显示区域
            g.setClip(panelRect.x + (panelRect.width - introduceImage.getWidth())/2,
                      introRect.y + introRect.height + 5 * Game.screenHeight / 320, 
                      introduceImage.getWidth(), introduceImage.getHeight());
            
            // 绘图
            g.drawImage(introduceImage,
                    panelRect.x
                    + (panelRect.width - introduceImage.getWidth())/2,
                    introRect.y
                    + introRect.height
                    + 5 * Game.screenHeight / 320,
                    Graphics.LEFT | Graphics.TOP);

            // 在介绍图片区域绘制扫描线特效
            paintScanLine(g);

            // The scan-line effect ran while the clip was set to the picture's rectangle, so its
            // random cells and lines appear only over the picture. The text image is then drawn
            // through the wordRect clip, shifted up by scrollY, so only a 46 px window of it
            // shows.
            g.setClip(wordRect.x, wordRect.y,
                      wordRect.width, wordRect.height);
            g.drawImage(stageWordImage, wordRect.x, wordRect.y - scrollY,
                        Graphics.LEFT | Graphics.TOP);
            // Restoring the saved clip here keeps the arrow box below from being cut to the text
            // window.
            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

            // 关卡文字的上下滚动箭头
            int arrowShift = introRect.height + 10;
            // The text arrow box sits 5 scaled px plus arrowSpace above the panel bottom, then
            // moves arrowShift (title box height + 10) lower. The fill, inset by one pixel, blanks
            // the inside of the box before the frames are drawn.
            g.setColor(0x554F3F);
            g.drawRect(
                    panelRect.x
                    + (panelRect.width - colArrowImage.getWidth()*3/4)/2,
                    panelRect.y + panelRect.height
                    - 5 * Game.screenHeight / 320 - arrowSpace + arrowShift,
                    colArrowImage.getWidth()*3/4 - 1, arrowSpace);
            g.setColor(0x000000);
            g.fillRect(
                    panelRect.x
                    + (panelRect.width - colArrowImage.getWidth()*3/4)/2 + 1,
                    panelRect.y + panelRect.height
                    - 5 * Game.screenHeight / 320 - arrowSpace + arrowShift + 1,
                    colArrowImage.getWidth()*3/4 - 2, arrowSpace - 1);
            // The up slot shows frame 2 while the text is at its top (scrollY 0) and frame 0 once
            // it has been scrolled.
            if (scrollY <= 0) {
                Game.drawRegion(g, colArrowImage,
                        colArrowImage.getWidth()*2/4, 0,
                        colArrowImage.getWidth()/4, colArrowImage.getHeight(),
                        panelRect.x
                        + (panelRect.width - colArrowImage.getWidth()*3/4)/2
                        + colArrowImage.getWidth()/8,
                        panelRect.y + panelRect.height
                        - 5 * Game.screenHeight / 320 - arrowSpace
                        + (arrowSpace - colArrowImage.getHeight())/2
                        + arrowShift);
            } else {
                Game.drawRegion(g, colArrowImage,
                        0, 0,
                        colArrowImage.getWidth()/4, colArrowImage.getHeight(),
                        panelRect.x
                        + (panelRect.width - colArrowImage.getWidth()*3/4)/2
                        + colArrowImage.getWidth()/8,
                        panelRect.y + panelRect.height
                        - 5 * Game.screenHeight / 320 - arrowSpace
                        + (arrowSpace - colArrowImage.getHeight())/2
                        + arrowShift);
            }
            // The down slot shows frame 3 once scrollY reaches the text height minus the 46 px
            // window, and frame 1 before that. Text that fits the window gives a zero or negative
            // limit, so frame 3 shows from the start.
            if (scrollY >= stageWordImage.getHeight() - wordRect.height) {
                Game.drawRegion(g, colArrowImage,
                        colArrowImage.getWidth()*3/4, 0,
                        colArrowImage.getWidth()/4, colArrowImage.getHeight(),
                        panelRect.x
                        + (panelRect.width - colArrowImage.getWidth()*3/4)/2
                        + colArrowImage.getWidth()/8
                        + colArrowImage.getWidth()/4,
                        panelRect.y + panelRect.height
                        - 5 * Game.screenHeight / 320 - arrowSpace
                        + (arrowSpace - colArrowImage.getHeight())/2
                        + arrowShift);
            } else {
                Game.drawRegion(g, colArrowImage,
                        colArrowImage.getWidth()/4, 0,
                        colArrowImage.getWidth()/4, colArrowImage.getHeight(),
                        panelRect.x
                        + (panelRect.width - colArrowImage.getWidth()*3/4)/2
                        + colArrowImage.getWidth()/8
                        + colArrowImage.getWidth()/4,
                        panelRect.y + panelRect.height
                        - 5 * Game.screenHeight / 320 - arrowSpace
                        + (arrowSpace - colArrowImage.getHeight())/2
                        + arrowShift);
            }

        }
    }

    // ==================== 滚动条 ====================

    /** 绘制列表右侧滚动条（滑块位置由 arrowFrame 决定） */
    private void paintScrollBar(Graphics g) {
        // 轨道中段（多帧重复铺满高度）
        for (int i = 0; i < listRect.height / (scrollImage.getHeight()/6); i++) {
            // scrollImage is read as a top half holding the thumb, then three sixth-height tiles:
            // the top end at 1/2, the middle track at 2/3 and the bottom end at 5/6. The middle
            // tile repeats listRect.height / tile times, 4 px right of the list. Example: a 60 px
            // image gives 10 px tiles, so a 96 px list gets 9 tiles at offsets 0 to 80. The end
            // pieces then overdraw the first and last tile, and the thumb is drawn last at
            // arrowFrame * arrowStep.
            Game.drawRegion(g, scrollImage,
                    0, scrollImage.getHeight()*2/3,
                    scrollImage.getWidth(), scrollImage.getHeight()/6,
                    listRect.x + listRect.width + 4,
                    listRect.y + i * scrollImage.getHeight()/6);
        }
        // 轨道顶端
        Game.drawRegion(g, scrollImage,
                0, scrollImage.getHeight()/2,
                scrollImage.getWidth(), scrollImage.getHeight()/6,
                listRect.x + listRect.width + 4, listRect.y);
        // 轨道末端
        Game.drawRegion(g, scrollImage,
                0, scrollImage.getHeight()*5/6,
                scrollImage.getWidth(), scrollImage.getHeight()/6,
                listRect.x + listRect.width + 4,
                listRect.y + (listRect.height/(scrollImage.getHeight()/6) - 1)
                * scrollImage.getHeight()/6);
        // 滑块按帧偏移
        Game.drawRegion(g, scrollImage,
                0, 0,
                scrollImage.getWidth(), scrollImage.getHeight()/2,
                listRect.x + listRect.width + 4,
                listRect.y + arrowFrame * arrowStep);
    }

    // ==================== 关卡列表条目 ====================

    private void paintStageList(Graphics g) {
        // Saves the clip, then limits drawing to the list rectangle plus one pixel. The right edge
        // and the last separator lie exactly on the rectangle's far edges, so the extra pixel
        // keeps them visible, while rows scrolled above or below are cut off.
        int oldClipX         = g.getClipX();
        int oldClipY         = g.getClipY();
        int oldClipWidth     = g.getClipWidth();
        int oldClipHeight    = g.getClipHeight();
        g.setClip(listRect.x, listRect.y,
                  listRect.width + 1, listRect.height + 1);

        // 行分隔线
        g.setColor(0x554F3F);
        // Draws visibleRows + 1 separators, one above each row and one below the last, at a row
        // pitch of a state icon plus 4 px.
        for (int i = 0; i < visibleRows + 1; i++) {
            g.drawLine(
                    listRect.x,
                    listRect.y + i * (stageStateImage.getHeight() + 4),
                    listRect.x + listRect.width,
                    listRect.y + i * (stageStateImage.getHeight() + 4));
        }
        g.setColor(0x000000);
        // Four black vertical lines, at 5, 10, 15 and 20 px in from each side, are drawn over the
        // separators and break them near both ends.
        for (int i = 0; i < 4; i++) {
            g.drawLine(listRect.x + (i+1)*5, listRect.y,
                       listRect.x + (i+1)*5, listRect.y + listRect.height);
            g.drawLine(listRect.x + listRect.width - (i+1)*5, listRect.y,
                       listRect.x + listRect.width - (i+1)*5,
                       listRect.y + listRect.height);
        }

        // Every stage is drawn, not only the visible ones. A row sits (i - scrollRow) row pitches
        // below the list top, and the clip hides the rest. For the selected row, i - scrollRow
        // equals cursorRow, which that branch uses directly.
        for (int i = 0; i < Game.stageOpen.length; i++) {
            if (scrollRow + cursorRow == i) {
                // 选中行：高亮背景 + 编号 + 名称 + 状态
                g.drawImage(selectBgImage,
                        listRect.x + (listRect.width - selectBgImage.getWidth())/2,
                        listRect.y
                        + cursorRow * (stageStateImage.getHeight() + 4)
                        + (stageStateImage.getHeight() + 4
                           - selectBgImage.getHeight())/2,
                        Graphics.LEFT | Graphics.TOP);
                // Indices 0 to 8 get a column-0 digit cell in front of the number, giving labels
                // 01 to 09. Index 9 prints 10 from the same x, and higher indices get no number.
                // The selected row uses the top half of numImage (mode 0).
                if (i < 9) {
                    Game.drawRegion(g, numImage,
                            0, 0,
                            numImage.getWidth()/10, numImage.getHeight()/2,
                            listRect.x + 10 * Game.screenWidth / 240,
                            listRect.y
                            + cursorRow * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - numImage.getHeight()/2)/2);
                    drawNumber(g, numImage, i + 1,
                            listRect.x + 10 * Game.screenWidth / 240 + numImage.getWidth()/10,
                            listRect.y
                            + cursorRow * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - numImage.getHeight()/2)/2,
                            (byte)0);
                } else if (i == 9) {
                    drawNumber(g, numImage, i + 1,
                            listRect.x + 10 * Game.screenWidth / 240,
                            listRect.y
                            + cursorRow * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - numImage.getHeight()/2)/2,
                            (byte)0);
                }
                // 关卡名：stageOpen 为真时显示对应名称和星级，否则显示第10帧
                if (Game.stageOpen[i]) {
                    // stageNameImage has eleven rows and two half-width columns. An open stage
                    // shows row i and a closed one row 10; the selected row takes the left column.
                    // The name starts 18/240 of the screen width plus two digit cells from the
                    // list's left edge.
                    Game.drawRegion(g, stageNameImage,
                            0, i * (stageNameImage.getHeight()/11),
                            stageNameImage.getWidth()/2,
                            stageNameImage.getHeight()/11,
                            listRect.x + 18 * Game.screenWidth / 240 + numImage.getWidth()*2/10,
                            listRect.y
                            + cursorRow * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - stageNameImage.getHeight()/11)/2);
                    // Draws one star per count in Game.stageStars[i][0], each spaced half the star
                    // image width plus 1 px apart. They start 28/240 of the screen width plus the
                    // name width from the list's left edge. The selected row uses the left half of
                    // starImage.
                    for (int j = 0; j < Game.stageStars[i][0]; j++) {
                        Game.drawRegion(g, starImage,
                                0, 0,
                                starImage.getWidth()/2, starImage.getHeight(),
                                listRect.x + 28 * Game.screenWidth / 240 + numImage.getWidth()*2/10
                                + stageNameImage.getWidth()/2
                                + j * (starImage.getWidth()/2 + 1),
                                listRect.y
                                + cursorRow * (stageStateImage.getHeight() + 4)
                                + (stageStateImage.getHeight() + 4
                                   - starImage.getHeight())/2);
                    }
                } else {
                    Game.drawRegion(g, stageNameImage,
                            0, 10 * (stageNameImage.getHeight()/11),
                            stageNameImage.getWidth()/2,
                            stageNameImage.getHeight()/11,
                            listRect.x + 18 * Game.screenWidth / 240 + numImage.getWidth()*2/10,
                            listRect.y
                            + cursorRow * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - stageNameImage.getHeight()/11)/2);
                }
                // 状态图标
                Game.drawRegion(g, stageStateImage,
                        Game.stageStates[i] * stageStateImage.getWidth()/3, 0,
                        stageStateImage.getWidth()/3, stageStateImage.getHeight(),
                        listRect.x + listRect.width
                        - 14 * Game.screenWidth / 240 - stageStateImage.getWidth()/3
                        + starImage.getWidth()/2,
                        listRect.y
                        + cursorRow * (stageStateImage.getHeight() + 4)
                        + (stageStateImage.getHeight() + 4
                           - stageStateImage.getHeight())/2);
            } else {
                // 非选中行：编号 + 名称 + 状态
                if (i < 9) {
                    // Uses the same layout as the selected row, but the position comes from i -
                    // scrollRow. These rows use the bottom half of numImage (mode 1) and the right
                    // halves of stageNameImage and starImage.
                    Game.drawRegion(g, numImage,
                            0, numImage.getHeight()/2,
                            numImage.getWidth()/10, numImage.getHeight()/2,
                            listRect.x + 10 * Game.screenWidth / 240,
                            listRect.y
                            + (i - scrollRow) * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - numImage.getHeight()/2)/2);
                    drawNumber(g, numImage, i + 1,
                            listRect.x + 10 * Game.screenWidth / 240 + numImage.getWidth()/10,
                            listRect.y
                            + (i - scrollRow) * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - numImage.getHeight()/2)/2,
                            (byte)1);
                } else if (i == 9) {
                    drawNumber(g, numImage, i + 1,
                            listRect.x + 10 * Game.screenWidth / 240,
                            listRect.y
                            + (i - scrollRow) * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - numImage.getHeight()/2)/2,
                            (byte)1);
                }
                if (Game.stageOpen[i]) {
                    Game.drawRegion(g, stageNameImage,
                            stageNameImage.getWidth()/2,
                            i * (stageNameImage.getHeight()/11),
                            stageNameImage.getWidth()/2,
                            stageNameImage.getHeight()/11,
                            listRect.x + 18 * Game.screenWidth / 240 + numImage.getWidth()*2/10,
                            listRect.y
                            + (i - scrollRow) * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - stageNameImage.getHeight()/11)/2);
                    // Stars on rows that are not selected take starImage's right half, one pixel
                    // wider than half the image.
                    for (int j = 0; j < Game.stageStars[i][0]; j++) {
                        Game.drawRegion(g, starImage,
                                starImage.getWidth()/2, 0,
                                starImage.getWidth()/2+1, starImage.getHeight(),
                                listRect.x + 28 * Game.screenWidth / 240 + numImage.getWidth()*2/10
                                + stageNameImage.getWidth()/2
                                + j * (starImage.getWidth()/2 + 1),
                                listRect.y
                                + (i - scrollRow) * (stageStateImage.getHeight() + 4)
                                + (stageStateImage.getHeight() + 4
                                   - starImage.getHeight())/2);
                    }
                } else {
                    Game.drawRegion(g, stageNameImage,
                            stageNameImage.getWidth()/2,
                            10 * (stageNameImage.getHeight()/11),
                            stageNameImage.getWidth()/2,
                            stageNameImage.getHeight()/11,
                            listRect.x + 18 * Game.screenWidth / 240 + numImage.getWidth()*2/10,
                            listRect.y
                            + (i - scrollRow) * (stageStateImage.getHeight() + 4)
                            + (stageStateImage.getHeight() + 4
                               - stageNameImage.getHeight()/11)/2);
                }
                // stageStateImage has three columns picked by Game.stageStates[i], so that value
                // must be 0, 1 or 2. The icon is right-aligned 14/240 of the screen width in from
                // the list's right edge, then shifted right by half a star width; the selected row
                // uses the same placement.
                Game.drawRegion(g, stageStateImage,
                        Game.stageStates[i] * stageStateImage.getWidth()/3, 0,
                        stageStateImage.getWidth()/3, stageStateImage.getHeight(),
                        listRect.x + listRect.width
                        - 14 * Game.screenWidth / 240 - stageStateImage.getWidth()/3
                        + starImage.getWidth()/2,
                        listRect.y
                        + (i - scrollRow) * (stageStateImage.getHeight() + 4)
                        + (stageStateImage.getHeight() + 4
                           - stageStateImage.getHeight())/2);
            }
        }
        // Restores the clip saved on entry, so the arrow box and scroll bar drawn next are not
        // limited to the list.
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    // ==================== 输入处理 ====================

    public final void onKey(int keyCode) {
        // While Game.inMenu is set, every key goes to stageMenu below; otherwise phase decides how
        // a key is read. Codes 50, 53 and 56 are the MIDP Canvas codes for the 2, 5 and 8 number
        // keys. They share cases with the negative codes for up, confirm and down.
        if (!Game.inMenu) {
            if (phase == selectPhase) {
                switch (keyCode) {
                    // Sets Navigation.target to 1 and Game.mode to 5, clears Game.leaving and
                    // marks Navigation.pending. It then returns without touching the cursor.
                    case -11:
                    case -7:
                        Navigation.target = 1;
                        Game.leaving = false;
                        Game.mode     = 5;
                        Navigation.pending  = true;
                        return;
                    case -6:
                    case -5:
                    case 53: {
                        // Game.selectedStage is the 1-based stage number. A stage past
                        // Game.lastOpenStage does not open its introduction. Nothing happens for
                        // stage 1 or while Game.locked is set; otherwise the menu is reset and
                        // confirmStage opens its text. Example: with lastOpenStage 2, index 3
                        // (stage 4) goes to the menu, while index 2 opens the introduction.
                        Game.selectedStage = scrollRow + cursorRow + 1;
                        if (cursorRow + scrollRow > Game.lastOpenStage) {
                            if (Game.selectedStage == 1 ||
                                    Game.locked) return;
                            stageMenu.reset();
                            confirmStage();
                            return;
                        }
                        loadStageImages(scrollRow + cursorRow + 1);
                        phase = introPhase;
                        break;
                    }
                    case -2:
                    case 56:
                        // The thumb frame moves on every press and is clamped to 9. The selection
                        // moves only while the index is at most length - 2, so it stops at the
                        // last stage. The cursor moves down until the last visible row, then the
                        // list scrolls. Example: with 4 visible rows, cursor 3 and scroll 0, the
                        // next press gives scroll 1 with the cursor still on row 3.
                        arrowFrame++;
                        if (arrowFrame >= 9) arrowFrame = 9;
                        if (cursorRow + scrollRow <= Game.stageOpen.length - 2) {
                            if (cursorRow < visibleRows - 1) {
                                cursorRow++;
                            } else {
                                scrollRow++;
                            }
                        }
                        break;
                    case -1:
                    case 50:
                        // Mirrors the down key. The thumb frame is clamped at 0, and the selection
                        // moves only from index 1 or above: the cursor first, then scrolling once
                        // it is on row 0. scrollRow never goes below 0, because index >= 1 with
                        // cursor 0 means scrollRow >= 1.
                        arrowFrame--;
                        if (arrowFrame <= 0) arrowFrame = 0;
                        if (cursorRow + scrollRow >= 1) {
                            if (cursorRow > 0) {
                                cursorRow--;
                            } else {
                                scrollRow--;
                            }
                        }
                        break;
                }
            } else {
                switch (keyCode) {
                    case -11:
                    case -7:
                        // Back in the introduction returns to the list with the text scrolled to
                        // its top. The cursor keeps the stage that was opened.
                        phase   = selectPhase;
                        scrollY = 0;
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // Only a stage at or before Game.lastOpenStage, judged by the list cursor,
                        // starts. It resets Game.introTick and sets Navigation.target to 10 along
                        // with the launch, pending and play flags.
                        if (cursorRow + scrollRow <= Game.lastOpenStage) {
                            Game.introTick        = 0;
                            Navigation.target        = 10;
                            Game.launchRequested = true;
                            Navigation.pending      = true;
                            Game.playRequested         = true;
                        }
                        break;
                    case -2:
                    case 56:
                        // Text taller than the 46 px window scrolls 16 px per press and is clamped
                        // to its height minus the window. Example: 100 px text allows 54, so
                        // presses give 16, 32, 48 and 54. Text that fits the window ignores the
                        // key.
                        if (stageWordImage.getHeight() - wordRect.height > 0) {
                            scrollY += 16;
                            if (scrollY >= stageWordImage.getHeight()
                                            - wordRect.height) {
                                scrollY = stageWordImage.getHeight()
                                          - wordRect.height;
                                return;
                            }
                            break;
                        } else {
                            return;
                        }
                    case -1:
                    case 50:
                        // Scrolls back 16 px per press and is clamped to 0.
                        scrollY -= 16;
                        if (scrollY <= 0) {
                            scrollY = 0;
                            return;
                        }
                        break;
                }
            }
            return;     // 关卡场景按键处理完毕，直接返回
        }

        // ---- 菜单活跃时按所有键都转发菜单 ----
        if (stageMenu != null) {
            // stageMenu is null before init and after release, so keys arriving then are dropped.
            stageMenu.onKey(keyCode);
        }
    }

    private void confirmStage() {
        // onKey calls this only after checking the same index, so the first branch runs from
        // there. That branch stores Game.soundToggle in Game.pendingMusic, pauses the music and
        // clears the toggle. It then sets Game.inMenu, so paint and onKey switch to stageMenu,
        // which shows its title text. An index within lastOpenStage opens the introduction, as the
        // confirm key does.
        Game.selectedStage = scrollRow + cursorRow + 1;
        if (cursorRow + scrollRow > Game.lastOpenStage) {
            if (Game.selectedStage == 1 || Game.locked) return;
            Game.pendingMusic = Game.soundToggle;
            if (Game.soundToggle) {
                Game.soundPlayer.pause();
                Game.soundToggle = false;
            }
            Game.inMenu = true;
            stageMenu.showText(stageMenu.getTitle());
        } else {
            loadStageImages(scrollRow + cursorRow + 1);
            phase = introPhase;
        }
    }

    /** 重置背景 */
    public final void pauseBackground() {
        // backdrop is created in init, so this must not be called before init or after release.
        backdrop.reset();
    }

    // ==================== 通用数字绘制 ====================

    /**
     * mode=0 取图片上半部分，mode=1 取下半部分
     */
    private static void drawNumber(Graphics g, Image img, int val,
                                   int x, int y, byte mode) {
        // The value is split into five decimal digits, so it must stay within 0..99999 for each
        // digit to index one of the 10 columns in the image. Leading zeros are skipped; 0 itself
        // falls back to firstDigit = 4 and draws a single "0". Example: 10 gives [0, 0, 0, 1, 0],
        // firstDigit = 3, and draws "1" then "0".
        int[] digits = new int[5];
        digits[0] = val / 10000;
        digits[1] = (val - digits[0]*10000) / 1000;
        digits[2] = (val - digits[0]*10000 - digits[1]*1000) / 100;
        digits[3] = (val - digits[0]*10000 - digits[1]*1000 - digits[2]*100) / 10;
        digits[4] = val % 10;
        int firstDigit = -1;
        for (int i = 0; i < digits.length; i++) {
            if (digits[i] != 0) { firstDigit = i; break; }
        }
        if (firstDigit == -1) firstDigit = 4;
        // Each digit is drawn one cell width to the right of the previous one, starting at x, from
        // the half of the image that mode selects. Any other mode value draws nothing.
        for (int j = firstDigit; j < digits.length; j++) {
            if (mode == 0) {
                Game.drawRegion(g, img,
                        digits[j] * img.getWidth()/10, 0,
                        img.getWidth()/10, img.getHeight()/2,
                        x + (j - firstDigit) * img.getWidth()/10, y);
            } else if (mode == 1) {
                Game.drawRegion(g, img,
                        digits[j] * img.getWidth()/10, img.getHeight()/2,
                        img.getWidth()/10, img.getHeight()/2,
                        x + (j - firstDigit) * img.getWidth()/10, y);
            }
        }
    }
}
