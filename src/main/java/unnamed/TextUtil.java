package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a pixel width in GameScreen3.font. As a box it pages its text: focusIndex is
 * the page shown and selectedIndex the last page; down and up turn the page in paint.
 */
public final class TextUtil {

    public int focusIndex;

    public int selectedIndex;

    /**
     * Starts empty so layout can run before setText; wrapText gives one empty line for "".
     */
    private String text = "";

    private String[] lines;

    private int width;

    private int height;

    private int lineSpacing;

    private int color;

    public final void setText(String text) {
        this.text = text;
        // A new text shows its first page again.
        focusIndex = 0;
        layout();
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        layout();
    }

    public final void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        layout();
    }

    public final void setColor(int color) {
        this.color = color;
    }

    private int linesPerPage() {
        // At least one line a page even when height is under a line, so the page count never
        // divides by 0. Height 100, font 16, spacing 4 give 5 lines.
        return Math.max(1, height / (GameScreen3.font.getHeight() + lineSpacing));
    }

    private void layout() {
        lines = wrapText(text, '\n', width);
        // Index of the last page: 11 lines at 5 a page give (11-1)/5 = 2, pages 0 to 2.
        selectedIndex = (lines.length - 1) / linesPerPage();
    }

    /**
     * Draws the page shown at x, y; a null g draws on GameScreen3.screenGraphics.
     */
    public final void paint(int x, int y, Graphics g) {
        if (g == null) {
            g = GameScreen3.screenGraphics;
        }
        // The page turns only while the box is painted; the page count is selectedIndex + 1.
        switch (GameScreen3.command) {
            case -2:
            case 56:
                focusIndex = GameScreen3.wrapIncrement(focusIndex, selectedIndex + 1, false);
                break;
            case -1:
            case 50:
                focusIndex = GameScreen3.wrapDecrement(focusIndex, selectedIndex + 1, false);
                break;
        }
        g.setColor(color);
        g.setFont(GameScreen3.font);
        int rows = linesPerPage();
        // Only the lines of the shown page are drawn; the last page may be short.
        for (int i = focusIndex * rows; i < lines.length && i < (focusIndex + 1) * rows; i++) {
            // 20 is TOP|LEFT, so y is the top of each line.
            g.drawString(lines[i], x, y + (i - focusIndex * rows) * (GameScreen3.font.getHeight() + lineSpacing), 20);
        }
    }

    /**
     * End (exclusive) of the line starting at from: before the next sep, or where the next
     * character would pass width; a line holds at least one character.
     */
    private static int lineEnd(String text, int from, char sep, int width) {
        int end = from;
        while (end < text.length() && text.charAt(end) != sep
                && (end == from || GameScreen3.font.substringWidth(text, from, end + 1 - from) <= width)) {
            end++;
        }
        return end;
    }

    /**
     * Breaks text at each sep and wherever a line would pass width pixels.
     */
    public static String[] wrapText(String text, char sep, int width) {
        Vector found = new Vector();
        int from = 0;
        do {
            int end = lineEnd(text, from, sep, width);
            found.addElement(text.substring(from, end));
            // A sep is dropped; a line broken for width starts the next line at end.
            from = end < text.length() && text.charAt(end) == sep ? end + 1 : end;
        } while (from < text.length());
        String[] result = new String[found.size()];
        found.copyInto(result);
        return result;
    }

    /**
     * Pieces of text between the delimiters; "" gives no pieces.
     */
    public static String[] split(String text, String delim) {
        Vector found = new Vector();
        int from = 0;
        while (from < text.length()) {
            int end = text.indexOf(delim, from);
            if (end < 0) {
                end = text.length();
            }
            found.addElement(text.substring(from, end));
            // Leading or doubled delimiters give empty pieces; a trailing one adds none: "a,,b,"
            // gives a, "", b.
            from = end + delim.length();
        }
        String[] result = new String[found.size()];
        found.copyInto(result);
        return result;
    }

    /**
     * Wraps text to width in at most maxLines lines: [0] is the line count, [k] the number of
     * characters of line k, a line break counting with its line.
     */
    public static byte[] measureLines(String text, int width, int maxLines) {
        byte[] counts = new byte[maxLines + 1];
        int from = 0;
        // Stops after maxLines lines; the rest of the text is not measured.
        while (from < text.length() && counts[0] < maxLines) {
            int end = lineEnd(text, from, '\n', width);
            if (end < text.length() && text.charAt(end) == '\n') {
                // The '\n' counts with its line, so summing counts gives offsets into text:
                // "ab\ncd" gives [2, 3, 2].
                end++;
            }
            counts[++counts[0]] = (byte) (end - from);
            from = end;
        }
        return counts;
    }
}
