/*
 * Shows a long text as pages of 8 wrapped lines under a header, with scrollOffset as the page
 * index. setText counts the wrapped lines once. paint wraps the text again on every call, clamps
 * the page against that count and draws only that page's lines.
 */
package Quest2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ScrollPanel {

    private Font font;
    private Renderer owner;
    private int textX = 8;
    private int textY = (50 - 28);
    private String text;
    private int totalLines;
    private final int linesPerPage = 8;
    /**
     * This is a page number, not a line number; callers may set any value, because paint clamps
     * it.
     */
    int scrollOffset;
    private final int padding;

    public ScrollPanel(Renderer owner) {
        this.font = Font.getFont(64, 0, 0);
        this.scrollOffset = 0;
        this.totalLines = 0;
        this.padding = 4;
        this.owner = owner;
    }

    // Draws scrollable text content
    void paint(Graphics g) {
        this.owner.drawHeader(g, 0);
        int drawY = this.textY;
        int lineOffset = 0;
        TextWrapper wrapper = new TextWrapper(this.font, this.text, 320 / 2);
        int lineCounter = 0;
        int start = 0;
        int end = wrapper.nextLine();
        g.setColor(0, 0, 0);
        if (this.scrollOffset * 8 >= this.totalLines) {
            this.scrollOffset = (this.totalLines - 1) / 8;
        }

        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        while (end != -1) {
            if (lineCounter >= (this.scrollOffset * 8)
                    && lineCounter < (this.scrollOffset * 8 + 8)) {
                // end - 1 drops the last character of each wrapped segment.
                String line = wrapper.substring(this.text, start, end - 1);
                g.drawString(line, textX, textY + lineOffset
                        * (font.getHeight() + padding), 20);
                lineOffset++;
            } else if (lineCounter >= (this.scrollOffset + 1) * 8) {
                end = -1;
            }
            start = end;
            end = wrapper.nextLine();
            lineCounter++;
        }
    }

    // Sets text content and resets scroll position
    void setText(String text) {
        this.text = text + " ";
        this.scrollOffset = 0;
        TextWrapper wrapper = new TextWrapper(this.font, this.text, 320 / 2);
        this.totalLines = 0;
        // totalLines ends as the number of segments nextLine returns before -1, counted on the
        // text with the space appended.
        for (int tp = wrapper.nextLine(); tp != -1; this.totalLines++) {
            tp = wrapper.nextLine();
        }
    }
}
