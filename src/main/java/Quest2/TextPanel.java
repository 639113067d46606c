/*
 * Draws a short text as wrapped lines centred both ways under a header, with no scrolling. setText
 * must run before paint so that the line count used for centring matches the text.
 */
package Quest2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TextPanel {

    private Font font = Font.getFont(64, 0, 0);
    private Renderer canvas;
    private String text;
    private int lineCount = 0;
    private final int lineGap = 5;

    public TextPanel(Renderer canvas) {
        this.canvas = canvas;
    }

    // Draws text lines centered on screen
    public void paint(Graphics g) {
        this.canvas.drawHeader(g, 0);

        int lineHeight = (224 - 34);
        // The block is centred in 190 pixels: for example, 3 lines of a 14-pixel font give (190 -
        // (42 + 10)) / 2 = 69.
        int startY = (lineHeight - (lineCount * this.font.getHeight() + (lineGap * (lineCount - 1)))) / 2;

        TextWrapper wrapper = new TextWrapper(this.font, this.text, 320 / 2);
        int lineCounter = 0;
        int start = 0;
        g.setColor(0, 0, 0);
        for (int end = wrapper.nextLine(); end != -1; lineCounter++) {
            // Anchor 17 is TOP | HCENTER, so each line is centred on x = 88; the line pitch is
            // font height plus 5.
            g.drawString(wrapper.substring(this.text, start, end), 88, startY + lineCounter * (this.font.getHeight() + lineGap), 17);
            start = end;
            end = wrapper.nextLine();
        }
    }

    // Sets text content and resets line count
    public void setText(String text) {
        this.text = text;
        TextWrapper wrapper = new TextWrapper(this.font, this.text, 320 / 2);
        this.lineCount = 0;
        for (int end = wrapper.nextLine(); end != -1; this.lineCount++) {
            end = wrapper.nextLine();
        }
    }
}
