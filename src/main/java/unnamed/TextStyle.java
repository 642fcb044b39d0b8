package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style: a system font drawn in one colour, with a one-pixel outline unless the outline
 * colour is -1.
 */
public final class TextStyle {
    private Font font;
    private int textColour;
    private int outlineColour;

    /**
     * Declares IOException for the callers that load styles in a try block; a system font needs
     * no reading.
     */
    public TextStyle(Font font, int textColour, int outlineColour) throws IOException {
        this.font = font;
        this.textColour = textColour;
        this.outlineColour = outlineColour;
    }

    public final int getHeight() {
        return this.font.getHeight();
    }

    public final int stringWidth(String text) {
        return this.font.stringWidth(text);
    }

    public final int charWidth(char c) {
        return this.font.charWidth(c);
    }

    /**
     * Width the outline adds to a line.
     */
    public final int getMargin() {
        // One pixel on each side: 2 with an outline, 0 without.
        return this.outlineColour == -1 ? 0 : 2;
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        // The font is set on g for both paths and stays set after the call.
        g.setFont(this.font);
        // -1 is only the no-outline marker, so that value never serves as an outline colour.
        if (this.outlineColour == -1) {
            g.setColor(this.textColour);
            g.drawString(text, x, y, anchor);
        } else {
            GameScreen3.drawOutlinedText(g, text, x, y, anchor, this.textColour,
                    this.outlineColour);
        }
    }
}
