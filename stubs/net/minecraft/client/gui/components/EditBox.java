// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, a length limit and a hint;
// takes typed characters and the editing keys while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int BACKSPACE = 259, DELETE = 261, RIGHT = 262, LEFT = 263, HOME = 268, END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Typing goes to the box only while it is shown and focused. */
    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        String shown = font.plainSubstrByWidth(value, (int) event.x() - x - 4);
        cursor = shown.length();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        // Only these six keys edit here; Minecraft's EditBox also handles Shift selection, Control
        // word jumps and the clipboard shortcuts, which this stub ignores.
        switch (event.key()) {
            case BACKSPACE -> {
                if (cursor > 0) value = value.substring(0, cursor - 1) + value.substring(cursor--);
            }
            case DELETE -> {
                if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1);
            }
            case LEFT -> cursor = Math.max(0, cursor - 1);
            case RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case HOME -> cursor = 0;
            case END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int c = event.codepoint();
        if (!canConsumeInput() || c < 32 || c == 127 || c == '\u00a7') return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + Character.toString(c) + value.substring(cursor);
            cursor += Character.charCount(c);
        }
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.outline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.text(font, font.plainSubstrByWidth(hint.getString(), width - 8), x + 4, ty, 0xFF707070, false);
            return;
        }
        // The text is drawn from its first character and cut at the box width, while Minecraft
        // scrolls it to keep the cursor in view.
        g.text(font, font.plainSubstrByWidth(value, width - 8), x + 4, ty, 0xFFE0E0E0, false);
        if (isFocused()) {
            int cx = x + 4 + font.width(value.substring(0, cursor));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
