// Stand-in for Minecraft's Font: text measured and drawn with a plain Java2D font, 9 GUI units a
// line; styled components keep their colours.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Font {
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private static final int ASCENT = 7;

    public final int lineHeight = 9;

    /** A piece of text in one colour. */
    record Run(String text, int color) {
    }

    public int width(String text) {
        return text.isEmpty() ? 0 : (int) Math.ceil(AWT.getStringBounds(text, FRC).getWidth());
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = text.length();
        while (n > 0 && width(text.substring(0, n)) > maxWidth) n--;
        return text.substring(0, n);
    }

    /** Word-wraps the text to maxWidth; line breaks in it start new lines. */
    List<String> split(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(next) > maxWidth) {
                    out.add(line);
                    next = word;
                }
                line = next;
            }
            out.add(line);
        }
        return out;
    }

    /** The component's lines (split at line breaks), each a list of coloured runs. */
    List<List<Run>> lines(Component text, int color) {
        List<Run> runs = new ArrayList<>();
        collect(text, color, runs);
        List<List<Run>> lines = new ArrayList<>();
        List<Run> line = new ArrayList<>();
        lines.add(line);
        for (Run r : runs) {
            String[] parts = r.text().split("\n", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) lines.add(line = new ArrayList<>());
                if (!parts[i].isEmpty()) line.add(new Run(parts[i], r.color()));
            }
        }
        return lines;
    }

    private static void collect(Component c, int color, List<Run> out) {
        var format = c.getStyle().getColor();
        int own = format != null && format.getColor() != null ? (color & 0xFF000000) | format.getColor() : color;
        out.add(new Run(c.getContentString(), own));
        for (Component sibling : c.getSiblings()) collect(sibling, own, out);
    }

    int width(List<Run> line) {
        int w = 0;
        for (Run r : line) w += width(r.text());
        return w;
    }

    /** Draws one line of runs with its top-left corner at (x, y); the shadow is a darker copy one unit down-right. */
    void draw(Graphics2D g, List<Run> line, int x, int y, boolean shadow) {
        g.setFont(AWT);
        if (shadow) drawRuns(g, line, x + 1, y + 1, true);
        drawRuns(g, line, x, y, false);
    }

    private void drawRuns(Graphics2D g, List<Run> line, int x, int y, boolean shadow) {
        for (Run r : line) {
            int c = shadow ? (r.color() & 0xFF000000) | (r.color() & 0xFCFCFC) >> 2 : r.color();
            g.setColor(new Color(c, true));
            g.drawString(r.text(), (float) x, (float) (y + ASCENT));
            x += width(r.text());
        }
    }
}
