// Stand-in for Minecraft's GuiGraphicsExtractor: GUI drawing (fills, outlines, textures from the
// assets, text, item icons, one tooltip a frame) straight into the frame's Java2D image.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    /** Textures read from assets/<namespace>/<path>; a missing one is drawn as nothing. */
    private static final Map<Identifier, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    private static final Font ITEM_FONT = new Font();

    private final Graphics2D g;
    private final int width;
    private final int height;
    private int offsetX;
    private int offsetY;
    private Font tooltipFont;
    private List<Component> tooltip;
    private int tooltipX;
    private int tooltipY;

    /** g draws in GUI units on a screen width x height GUI units large. */
    public GuiGraphicsExtractor(Graphics2D g, int width, int height) {
        this.g = g;
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    /** Moves the origin of what is drawn next (a panel's labels are drawn relative to its corner). */
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(offsetX + Math.min(x1, x2), offsetY + Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws the (u, v, width, height) region of a texture of textureWidth x textureHeight at (x, y). */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        BufferedImage image = TEXTURES.computeIfAbsent(texture, GuiGraphicsExtractor::load).orElse(null);
        if (image == null) return;
        double sx = image.getWidth() / (double) textureWidth, sy = image.getHeight() / (double) textureHeight;
        int x0 = offsetX + x, y0 = offsetY + y;
        g.drawImage(image, x0, y0, x0 + width, y0 + height, (int) (u * sx), (int) (v * sy),
                (int) ((u + width) * sx), (int) ((v + height) * sy), null);
    }

    private static Optional<BufferedImage> load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : GuiGraphicsExtractor.class.getClassLoader()).getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        text(font, Component.literal(text), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        for (List<Font.Run> line : font.lines(text, color)) {
            font.draw(g, line, offsetX + x, offsetY + y, shadow);
            y += font.lineHeight;
        }
    }

    /** Text centred on x. */
    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (String line : font.split(text.getString(), width)) {
            text(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** An item's icon: the stand-in has no item models, so a tile coloured by the item's id with its initial. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String name = stack.getHoverName().getString();
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | Color.HSBtoRGB((id == null ? 0 : id.hashCode()) / 360f, 0.5f, 0.75f));
        outline(x + 1, y + 1, 14, 14, 0xFF202020);
        Font font = ITEM_FONT;
        String initial = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
        text(font, initial, x + 8 - font.width(initial) / 2, y + 4, 0xFFFFFFFF, true);
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltipForNextFrame(font, List.of(text), Optional.empty(), x, y);
    }

    /** The tooltip drawn over everything at the end of this frame (a later call replaces it). */
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        tooltipFont = font;
        tooltip = lines;
        tooltipX = x;
        tooltipY = y;
    }

    /** Draws this frame's tooltip, if one was set: a dark box next to the mouse, kept on screen. */
    public void extractDeferredElements() {
        if (tooltip == null || tooltip.isEmpty()) return;
        List<List<Font.Run>> lines = new ArrayList<>();
        for (Component c : tooltip) lines.addAll(tooltipFont.lines(c, 0xFFFFFFFF));
        int w = 0;
        for (List<Font.Run> line : lines) w = Math.max(w, tooltipFont.width(line));
        int h = lines.size() * 10 - 2;
        int x = Math.max(4, Math.min(tooltipX + 12, width - w - 4));
        int y = Math.max(4, Math.min(tooltipY - 12, height - h - 4));
        offsetX = offsetY = 0;
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        outline(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        for (List<Font.Run> line : lines) {
            tooltipFont.draw(g, line, x, y, true);
            y += 10;
        }
        tooltip = null;
    }
}
