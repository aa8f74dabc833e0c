import javax.microedition.lcdui.Graphics;

/**
 * The box over the stage list. It shows a text through DialogText, typed out: a confirm key
 * shows the whole page and the next one turns it. Back, or confirm past the last page, closes
 * the box and gives the music back the setting kept in Game.pendingMusic. State 0 shows nothing
 * and state 1 the text.
 */
public final class StageMenu
{
    /** items[0] is laid out when there is no progress yet. */
    public String[] items = { "欢迎来到狙击战场！选择已开启的关卡，按确定键查看简介并开始任务。" };

    public byte state;

    public boolean confirmEnabled;

    private DialogRect textRect = new DialogRect();

    private DialogText dialog = new DialogText();

    public StageMenu(int x, int y, int width, int height)
    {
        this.textRect.x = x;
        this.textRect.y = y + Game.margin;
        this.textRect.width = width;
        this.textRect.height = height - Game.margin * 2;
    }

    public final void showText(String text)
    {
        this.dialog.skipFirst = true;
        this.dialog.setText(text, this.textRect, false);
        this.dialog.reset();
        this.dialog.textColor = 11510658;
        this.confirmEnabled = true;
        this.state = 1;
    }

    public final void showMenu()
    {
        this.state = 0;
    }

    /** Names the selected stage and says it is not open yet. */
    public final String getTitle()
    {
        return "第" + Game.selectedStage + "关尚未开启，请先完成前面的关卡。";
    }

    public final void reset()
    {
        this.state = 0;
    }

    public final void paint(Graphics graphics)
    {
        if (this.state == 1)
        {
            this.dialog.paint(graphics);
        }
    }

    public final void onKey(int keyCode)
    {
        if (keyCode == -7 || keyCode == -11)
        {
            close();
        }
        else if (this.state == 1)
        {
            this.dialog.onKey(keyCode);
            if (this.dialog.pageEnd)
            {
                close();
            }
        }
    }

    private void close()
    {
        this.state = 0;
        Game.inMenu = false;
        Game.soundToggle = Game.pendingMusic;
        if (Game.soundToggle)
        {
            Game.soundPlayer.resume();
        }
    }

    public final void release()
    {
        if (this.dialog != null)
        {
            this.dialog.clear();
            this.dialog = null;
        }
        this.textRect = null;
    }
}
