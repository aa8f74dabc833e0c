/*
 * Splits a string into pages and draws them either all at once or one at a time with a typewriter
 * reveal. setText() cuts each newline-separated segment into pages of about
 * charsPerLine*linesPerPage characters, stored one page per entry in lines, and records in
 * lineSpans the kind and page count of each marked group of pages. paint() reads pageIndex,
 * revealed and revealPos and advances the reveal itself on each call, while onKey(), nextSpan()
 * and nextPageInSpan() move pageIndex. setText() must run before reset(), paint() or the key
 * methods, and clear() ends the object's use.
 */
import javax.microedition.lcdui.Graphics;

public final class DialogText
{
    /**
     * setText() copies the caller's rectangle fields into this object rather than keeping the
     * caller's rectangle.
     */
    public DialogRect textArea = new DialogRect();
    
    public String text;
    
    public int topLine;
    
    public int totalLines;
    
    public int charsPerLine;
    
    public int linesPerPage;
    
    public int textColor;
    
    /**
     * Separator that splits the text into the segments handed to splitLine().
     */
    public char newline = '\n';
    
    public int spanIndex = 0;
    public int lineIndex = 0;
    public boolean skipFirst;
    /**
     * One row per span: [0] holds the kind, 1 or 2, taken from the marker character, and [1] holds
     * the number of pages the span covers.
     */
    public int[][] lineSpans;
    /**
     * Page strings in order; unused entries stay null, and pageCount is the number of non-null
     * ones.
     */
    public String[] lines;
    public boolean typing;
    /**
     * Characters of the current page already drawn by the typewriter; revealPos advances beside it
     * and places the cursor line.
     */
    public int revealed;
    public int revealPos;
    public int pageIndex;
    public int pageCount;
    public int kindCount;
    /**
     * Set when a confirm key is pressed on the last page; pageIndex then equals pageCount, and
     * paint() pulls it back to the last page.
     */
    public boolean pageEnd;
    public boolean finished;
    public byte state;
    public int lineCount;
    public int lineGap = 1;
    public boolean fullDisplay;
    public int pageType;
    public int frameCounter;
    
    public final void setText(String txt, DialogRect rect, boolean centred)
    {
        // Null text or a null rectangle leaves all earlier state untouched.
        if ((txt == null) || (rect == null)) {
            return;
        }
        this.topLine = 0;
        this.textArea.x = rect.x;
        this.textArea.y = rect.y;
        this.textArea.width = rect.width;
        this.textArea.height = rect.height;
        // Fresh arrays on every call; the previous pages and spans are dropped.
        this.lineSpans = new int[100][2];
        this.lines = new String[100];
        this.lineIndex = 0;
        this.spanIndex = 0;
        this.kindCount = 0;
        // Integer division: a 100-pixel-wide area with 12-pixel characters gives (100-2)/12 = 8
        // per line, and a 40-pixel height with 13-pixel lines gives 3 lines per page.
        this.charsPerLine = ((this.textArea.width - 2) / Game.charWidth);
        this.linesPerPage = (this.textArea.height / Game.lineHeight);
        this.lineCount = 0;
        this.text = txt;
        int lineStart = 0;
        for (int i = 0; i < this.text.length(); i++) {
            if (this.text.charAt(i) == this.newline) {
                splitLine(lineStart, i - 2);
                lineStart = i + 1;
            }
            else if (i == this.text.length() - 1) {
                splitLine(lineStart, i);
            }
        }
        this.pageCount = 0;
        // Pages fill the array from index 0 with no gaps, so counting the non-null entries gives
        // the page count.
        for (int i = 0; i < this.lines.length; i++)
            if (this.lines[i] != null) {
                this.pageCount += 1;
            }
        this.totalLines = this.lineCount;
        // Centred mode places the area vertically around the screen middle from totalLines and
        // keeps rect's x and width.
        if (centred) {
            this.textArea.x = rect.x;
            this.textArea.y = ((Game.screenHeight - this.totalLines * Game.lineHeight) / 2);
            this.textArea.width = rect.width;
            this.textArea.height = (this.totalLines * (Game.lineHeight + 2));
        }
        this.lineCount = 0;
        this.typing = true;
    }
    
    /**
     * Splits text positions first to last inclusive into pages. With 16 characters per line and 3
     * lines, capacity is 48.
     */
    private void splitLine(int first, int last)
    {
        int confirmed = 0;
        int capacity = this.charsPerLine * this.linesPerPage;
        int pos = first;
        // a leading marker character starts a new span of the given kind
        if (this.text.charAt(pos) == '将') {
            this.lineSpans[(this.spanIndex++)][0] = 1;
            this.kindCount += 1;
        } else if (this.text.charAt(pos) == '卡') {
            this.lineSpans[(this.spanIndex++)][0] = 2;
            this.kindCount += 1;
        }

        // With skipFirst false, the first character of every segment is dropped, marker or not;
        // for example, a segment from 0 to 99 yields pages from positions 1 to 99.
        if (!this.skipFirst) {
            pos++;
        }
        int begin = this.lineIndex;
        while (pos <= last) {
            // If the remainder fits in one page, all of it is taken and the loop ends.
            if (capacity >= last - pos + 1) {
                confirmed = last - pos + 1;
            } else {
                // Otherwise it starts from the full capacity and keeps adding characters while the
                // next one- and two-character-longer prefixes render narrower than
                // charWidth*capacity. With 12-pixel cells and a capacity of 48 that budget is 576
                // pixels, so narrow glyphs let a page hold more than 48 characters.
                confirmed = this.charsPerLine * this.linesPerPage;
                while ((Game.font.stringWidth(this.text.substring(pos, pos + confirmed + 1)) < Game.charWidth * capacity) && (pos + confirmed - 1 < last) && (Game.font.stringWidth(this.text.substring(pos, pos + confirmed + 2)) < Game.charWidth * capacity))
                {
                    confirmed++;
                }
            }

            this.lines[this.lineIndex] = this.text.substring(pos, pos + confirmed);
            this.lineIndex += 1;
            pos += confirmed;
        }
        // The span's count is set, not added to, so it equals the pages from this call alone.
        if (this.spanIndex >= 1)
            this.lineSpans[(this.spanIndex - 1)][1] = (this.lineIndex - begin);
    }

    public final void paint(Graphics graphics)
    {
        // pageIndex can equal pageCount after the last page is passed; clamping keeps
        // lines[pageIndex] in range.
        if (this.pageIndex >= this.pageCount) {
            this.pageIndex = (this.pageCount - 1);
        }
        graphics.setFont(Game.font);
        graphics.setColor(this.textColor);
        graphics.setColor(11510658);
        // Each page goes on a row of its own with no wrapping.
        if (this.fullDisplay) {
            for (int row = 0; row < this.lines.length; row++)
                if (this.lines[row] != null) {
                    graphics.drawString(
                            this.lines[row],
                            this.textArea.x,
                            this.textArea.y + row * (Game.lineHeight + this.lineGap),
                            0);
                }
        } else {
            if (!this.typing) {
                for (int i = 0; i < this.lines[this.pageIndex].length(); i++) {
                    // Character i sits on a fixed grid at column i % charsPerLine and row i /
                    // charsPerLine; with 8 per line, i = 10 lands in column 2 of row 1, at x +
                    // 2*charWidth.
                    graphics.drawSubstring(this.lines[this.pageIndex], i, 1, this.textArea.x + (i % this.charsPerLine == 0 ? 0 : i % this.charsPerLine * Game.charWidth), this.textArea.y + i / this.charsPerLine * (Game.lineHeight + this.lineGap), 0);
                }
            }
            else {
                String str = this.lines[this.pageIndex].substring(0, this.revealed);
                if (str != null) {
                    for (int i = 0; i < str.length(); i++) {
                        graphics.drawSubstring(str, i, 1, this.textArea.x + (i % this.charsPerLine == 0 ? 0 : i % this.charsPerLine * Game.charWidth), this.textArea.y + i / this.charsPerLine * (Game.lineHeight + this.lineGap), 0);
                    }
                }

                // typewriter effect: one more character every third frame, cursor line otherwise
                this.frameCounter += 1;
                // finished is raised on a third frame only after revealed has reached the page
                // length, so it comes three calls after the last character appears.
                if (this.frameCounter % 3 == 0) {
                    if (this.revealed >= this.lines[this.pageIndex].length()) {
                        this.finished = true;
                    }
                    else
                    {
                        graphics.drawSubstring(this.lines[this.pageIndex], this.revealed, 1, this.textArea.x + (this.revealed % this.charsPerLine == 0 ? 0 : this.revealed % this.charsPerLine * Game.charWidth), this.textArea.y + this.revealed / this.charsPerLine * (Game.lineHeight + this.lineGap), 0);
                        this.revealed += 1;
                    }
                }
                else
                {
                    graphics.setColor(175, 163, 130);
                    // The cursor is skipped once it would fall below the page's last row.
                    if (this.revealPos / this.charsPerLine < this.linesPerPage) {
                        graphics.drawLine(this.textArea.x + (this.revealPos % this.charsPerLine == 0 ? 0 : this.revealPos % this.charsPerLine * Game.charWidth), this.textArea.y + this.revealPos / this.charsPerLine * (Game.lineHeight + this.lineGap) + Game.lineHeight, this.textArea.x + (this.revealPos % this.charsPerLine == 0 ? 0 : this.revealPos % this.charsPerLine * Game.charWidth) + Game.charWidth, this.textArea.y + this.revealPos / this.charsPerLine * (Game.lineHeight + this.lineGap) + Game.lineHeight);
                    }
                }

                // revealPos moves on the same frames as revealed and stops at the page length.
                if ((this.frameCounter % 3 == 0) && (this.revealPos < this.lines[this.pageIndex].length())) {
                    this.revealPos += 1;
                }
                // Wrapping keeps the counter small, and the reset to 0 lands on a multiple of 3.
                if (this.frameCounter > 1000)
                    this.frameCounter = 0;
            }
        }
    }

    private int getKind(int idx)
    {
        int spanNo = 0;
        int end = 0;
        int start = 0;
        // Each span covers the page range [start, end) built from a running sum of counts. With
        // counts 2 and 3, pages 0-1 belong to span 0 and pages 2-4 to span 1, so index 3 returns
        // span 1's kind. An index in no range falls back to span 0.
        for (int span = 0; span < this.lineSpans.length; span++) {
            if (span >= 1)
                start += this.lineSpans[(span - 1)][1];
            end += this.lineSpans[span][1];
            if ((idx < start) || (idx >= end))
                continue;
            spanNo = span; break;
        }

        return this.lineSpans[spanNo][0];
    }

    public final int getSpanIndex(int idx)
    {
        int spanNo = 0;
        int end = 0;
        int start = 0;
        // Same walk as getKind(), but it returns the span number instead of its kind.
        for (int span = 0; span < this.lineSpans.length; span++) {
            if (span >= 1)
                start += this.lineSpans[(span - 1)][1];
            end += this.lineSpans[span][1];
            if ((idx < start) || (idx >= end))
                continue;
            spanNo = span; break;
        }

        return spanNo;
    }

    public final void reset()
    {
        this.pageIndex = 0;
        // Reads lineSpans, so setText() must have run first.
        this.pageType = getKind(this.pageIndex);
        this.revealed = 0;
        this.revealPos = 0;
        this.typing = true;
        this.pageEnd = false;
        this.finished = false;
    }

    public final void onKey(int keyCode)
    {
        switch (keyCode) {
            case -6:
            case 53:
            case -5:
                // The first press on an unfinished page stops the typewriter, so paint() shows the
                // whole page, and sets state to 1. The next press moves to the following page and
                // restarts typing, or on the last page steps past it and raises pageEnd.
                if (this.pageIndex < this.pageCount){
                    if ((this.typing) && (this.revealPos < this.lines[this.pageIndex].length())) {
                        this.typing = false;
                        this.state = 1;
                        break;
                    }
                    if (this.pageIndex != this.pageCount - 1) {
                        this.pageIndex += 1;
                        this.pageType = getKind(this.pageIndex);
                        this.revealed = 0;
                        this.revealPos = 0;
                        this.typing = true;
                        break;
                    }
                    this.pageIndex += 1;
                    this.pageEnd = true;
                }
                break;
            case -1:
            case 50:
                if (this.topLine > 0)
                {
                    this.topLine -= 1;
                }
                break;
            case -2:
            case 56:
                // topLine stays between 0 and totalLines - linesPerPage.
                if (this.topLine < this.totalLines - this.linesPerPage)
                    this.topLine += 1;
                break;
        }
    }

    public final void nextSpan(int keyCode)
    {
        switch (keyCode) {
            case -6:
            case 53:
            case -5:
                int spanIdx = getSpanIndex(this.pageIndex);
                int nextSpanStart = 0;
                // Nothing happens past the end or when the current span is the last one counted by
                // kindCount.
                if ((this.pageIndex >= this.pageCount) || (spanIdx >= this.kindCount - 1))
                    break;
                // The page counts summed up to and including the current span give the first page
                // of the next one; with counts 2 and 3, page 1 gives 2.
                for (int i = 0; i < spanIdx + 1; i++) {
                    nextSpanStart += this.lineSpans[i][1];
                }
                // Unlike onKey(), this jumps even while the current page is still being typed.
                if (this.pageIndex != this.pageCount - 1) {
                    this.pageIndex = nextSpanStart;
                    this.revealed = 0;
                    this.revealPos = 0;
                    this.typing = true;
                } else {
                    this.pageIndex += 1;
                    this.pageEnd = true;
                }
                this.pageType = getKind(this.pageIndex);
        }
    }

    public final void nextPageInSpan(int keyCode)
    {
        switch (keyCode) {
            case 53:
            case -5:
                int spanNo = getSpanIndex(this.pageIndex);
                int spanEnd = 0;
                if (this.pageIndex >= this.pageCount)
                    break;
                // On an unfinished page, a press only stops the typewriter.
                if ((this.typing) && (this.revealPos < this.lines[this.pageIndex].length())) {
                    this.typing = false;
                    return;
                }
                for (int i = 0; i < spanNo + 1; i++) {
                    spanEnd += this.lineSpans[i][1];
                }
                // It moves only while another page of the current span follows: with a span end of
                // 5, page 4 gives 5 - 4 = 1, and the key does nothing.
                if (spanEnd - this.pageIndex <= 1) {
                    break;
                }

                this.pageType = getKind(this.pageIndex);
                this.pageIndex += 1;
                this.revealed = 0;
                this.revealPos = 0;
                this.typing = true;
        }
    }

    public final void clear()
    {
        // After this, setText() can't be used again on this object, because it writes into
        // textArea.
        this.text = null;
        this.textArea = null;
        this.lineSpans = null;
        this.lines = null;
    }
}
