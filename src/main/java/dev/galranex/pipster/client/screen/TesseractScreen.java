/*
 * Client screen for a tesseract block that shows the channels of one resource kind at a time and
 * turns clicks into edit requests for the server. Everything it displays is read from the menu's
 * synced clientState, from a sub-tag named after the selected kind. Widgets are built once in init
 * and relabelled or enabled by updateWidgets, which containerTick calls whenever the menu's
 * clientStateVersion changes. Each action goes through send, which tags the payload with the
 * container id, a fresh request id and the kind's ordinal. Locally the screen keeps only the
 * selected kind, the scroll offset and the visibility chosen for a new channel; everything else
 * comes back from the server.
 */
package dev.galranex.pipster.client.screen;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.client.PipsterClient;
import dev.galranex.pipster.core.tesseract.Channel;
import dev.galranex.pipster.core.tesseract.Visibility;
import dev.galranex.pipster.menu.TesseractMenu;
import dev.galranex.pipster.network.TesseractEditPayload;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/** Tesseract GUI: channel list, binding, sharing and per-side port configuration. */
public class TesseractScreen extends AbstractContainerScreen<TesseractMenu> {
    private static final Identifier BG = Pipster.id("textures/gui/tesseract.png");

    /**
     * The list is 120 by 100 pixels at (8, 30) relative to the GUI, with ten rows of 10 pixels
     * each; drawing, hover, clicking and scrolling all use these constants, so changing one moves
     * every part together.
     */
    private static final int LIST_X = 8, LIST_Y = 30, LIST_W = 120, ROW_H = 10, ROWS = 10;

    private ResourceKind kind = ResourceKind.ITEM;
    /**
     * Starting at -1 makes init request a refresh the first time; afterwards containerTick copies
     * the menu's version here and only refreshes widgets when it differs.
     */
    private int lastVersion = -1;
    /**
     * Pre-incremented in send, so the first request carries id 1 and each later one a larger id.
     */
    private int requestId;
    /**
     * Index of the first visible channel row; it is reset to 0 when the kind changes and clamped
     * to the list length in mouseScrolled.
     */
    private int scroll;
    /**
     * Cycled locally by its button without any server call, and sent as an ordinal only when a
     * channel is created.
     */
    private Visibility createVis = Visibility.PRIVATE;

    private EditBox nameBox, inviteBox;
    private Button unbindBtn, visBtn, deleteBtn, inviteBtn, createVisBtn, createBtn;
    private final Button[] sideBtns = new Button[6];
    private final Button[] cfgBtns = new Button[6];

    public TesseractScreen(TesseractMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 216, 200);
        this.inventoryLabelY = 10_000; // moves the inventory label off screen
    }

    /**
     * Missing data yields an empty tag, so every reader below falls back to its default (no bound
     * channel, no channels, not configurable) until the server has sent state for this kind.
     */
    private CompoundTag kindState() {
        return menu.clientState.getCompoundOrEmpty(kind.serializedName());
    }

    private UUID bound() {
        // Null when nothing is bound; actions that pass bound() then send a null channel.
        return kindState().read("bound", UUIDUtil.CODEC).orElse(null);
    }

    // op selects the edit action the server applies for the current resource kind.
    private void send(int op, int side, int value, UUID channel, String text) {
        // A null text is sent as an empty string, so the payload text is never null.
        PipsterClient.send(new TesseractEditPayload(menu.containerId, ++requestId,
                op, kind.ordinal(), side, value, channel, text == null ? "" : text));
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos, y = topPos;

        unbindBtn = addRenderableWidget(Button.builder(
                Component.translatable("gui.pipster.tesseract.unbind"),
                b -> send(TesseractEditPayload.OP_UNBIND, 0, 0, null, "")).bounds(x + 134, y + 30, 74, 14).build());

        // The new visibility is the next ordinal modulo the number of values, so the last value
        // wraps to the first; the label itself only changes once the server's updated state
        // arrives.
        visBtn = addRenderableWidget(Button.builder(Component.empty(), b -> {
            Visibility cur = visibilityOfBound();
            int next = (cur.ordinal() + 1) % Visibility.values().length;
            send(TesseractEditPayload.OP_VISIBILITY, 0, next, bound(), "");
        }).bounds(x + 134, y + 46, 74, 14).build());

        deleteBtn = addRenderableWidget(Button.builder(
                Component.translatable("gui.pipster.tesseract.delete").withStyle(ChatFormatting.RED),
                b -> send(TesseractEditPayload.OP_DELETE, 0, 0, bound(), "")).bounds(x + 134, y + 62, 74, 14).build());

        inviteBox = addRenderableWidget(new EditBox(font, x + 134, y + 80, 74, 14,
                Component.translatable("gui.pipster.tesseract.invite_hint")));
        // Invite names are capped at 16 characters and trimmed of surrounding spaces when sent.
        inviteBox.setMaxLength(16);
        inviteBox.setHint(Component.translatable("gui.pipster.tesseract.invite_hint"));
        inviteBtn = addRenderableWidget(Button.builder(
                Component.translatable("gui.pipster.tesseract.invite"),
                b -> send(TesseractEditPayload.OP_INVITE, 0, 0, bound(), inviteBox.getValue().trim()))
                .bounds(x + 134, y + 96, 74, 14).build());

        nameBox = addRenderableWidget(new EditBox(font, x + 8, y + 136, 118, 14,
                Component.translatable("gui.pipster.tesseract.name_hint")));
        nameBox.setMaxLength(Channel.MAX_NAME);
        nameBox.setHint(Component.translatable("gui.pipster.tesseract.name_hint"));
        createVisBtn = addRenderableWidget(Button.builder(Component.empty(), b -> {
            createVis = Visibility.values()[(createVis.ordinal() + 1) % Visibility.values().length];
            updateWidgets();
        }).bounds(x + 128, y + 136, 38, 14).build());
        createBtn = addRenderableWidget(Button.builder(
                Component.translatable("gui.pipster.tesseract.create"),
                b -> send(TesseractEditPayload.OP_CREATE, 0, createVis.ordinal(), null, nameBox.getValue()))
                .bounds(x + 168, y + 136, 40, 14).build());

        // Side s is the Direction with 3D data value s, matching how updateWidgets labels it;
        // buttons sit 34 pixels apart, so side 2 starts at x + 76.
        for (int s = 0; s < 6; s++) {
            final int side = s;
            sideBtns[s] = addRenderableWidget(Button.builder(Component.empty(), b -> {
                int[] m = kindState().getIntArray("modes").orElse(new int[0]);
                // If the synced modes array is not exactly six long, the side is treated as
                // DISABLED, so a click requests the mode after DISABLED.
                int cur = m.length == 6 ? m[side] : PortMode.DISABLED.ordinal();
                send(TesseractEditPayload.OP_SIDE_MODE, side,
                        (cur + 1) % PortMode.values().length, null, "");
            }).bounds(x + 8 + s * 34, y + 166, 32, 14).build());
            // Asks the server to open that side's settings; updateWidgets enables it only when the
            // side's mode is not DISABLED.
            cfgBtns[s] = addRenderableWidget(Button.builder(
                    Component.translatable("gui.pipster.tesseract.filter"),
                    b -> send(TesseractEditPayload.OP_OPEN_SIDE, side, 0, null, ""))
                    .bounds(x + 8 + s * 34, y + 182, 32, 12).build());
        }
        updateWidgets();
        // Requested only while no state version has been seen, so re-running init after a resize
        // does not send another refresh.
        if (lastVersion < 0) send(TesseractEditPayload.OP_REFRESH, 0, 0, null, "");
    }

    /**
     * The bound channel's visibility is synced as an enum name; a missing or unknown name falls
     * back to PRIVATE.
     */
    private Visibility visibilityOfBound() {
        try {
            return Visibility.valueOf(kindState().getStringOr("boundVis", ""));
        } catch (IllegalArgumentException e) {
            return Visibility.PRIVATE;
        }
    }

    private void updateWidgets() {
        CompoundTag k = kindState();
        boolean hasBound = k.read("bound", UUIDUtil.CODEC).isPresent();
        boolean owner = k.getBooleanOr("boundOwner", false);
        boolean canCfg = k.getBooleanOr("canConfigure", false);

        // Unbinding is allowed when a channel is bound, or the binding is hidden, and the player
        // may configure this tesseract.
        unbindBtn.active = (hasBound || k.getBooleanOr("boundHidden", false)) && canCfg;
        // Sharing and delete controls are hidden rather than disabled unless the player owns the
        // bound channel.
        visBtn.visible = deleteBtn.visible = inviteBox.visible = inviteBtn.visible = hasBound && owner;
        visBtn.setMessage(Component.translatable(
                "gui.pipster.tesseract.visibility." + visibilityOfBound().name().toLowerCase(Locale.ROOT)));
        // Inviting is only possible while the bound channel's visibility is INVITED.
        inviteBtn.active = visibilityOfBound() == Visibility.INVITED;

        createVisBtn.setMessage(Component.translatable(
                "gui.pipster.tesseract.visibility." + createVis.name().toLowerCase(Locale.ROOT)));
        createVisBtn.setTooltip(Tooltip.create(Component.translatable(
                "gui.pipster.tesseract.visibility." + createVis.name().toLowerCase(Locale.ROOT))));
        createBtn.active = canCfg;

        int[] modes = k.getIntArray("modes").orElse(new int[0]);
        var statuses = k.getListOrEmpty("statuses");
        for (int s = 0; s < 6; s++) {
            String dir = Direction.from3DDataValue(s).getName();
            // Each synced mode is an ordinal into PortMode; a modes array of the wrong length
            // shows every side as DISABLED.
            PortMode m = modes.length == 6 ? PortMode.values()[modes[s]] : PortMode.DISABLED;
            // The label is the side's short name, a colon and at most the first three characters
            // of the mode's short name, so a five-letter short name shows as its first three
            // letters.
            sideBtns[s].setMessage(Component.translatable("gui.pipster.side.short." + dir).append(":")
                    .append(Component.translatable("gui.pipster.mode.short." + m.name().toLowerCase(Locale.ROOT))
                            .getString().substring(0, Math.min(3, Component.translatable(
                                    "gui.pipster.mode.short." + m.name().toLowerCase(Locale.ROOT)).getString().length()))));
            Component tip = Component.translatable("gui.pipster.side." + dir).append(": ")
                    .append(Component.translatable("gui.pipster.mode." + m.name().toLowerCase(Locale.ROOT)));
            // The status line is added to the tooltip only when exactly six statuses were synced;
            // each status string is lowercased to form its translation key.
            if (statuses.size() == 6) {
                tip = tip.copy().append("\n").append(Component.translatable(
                        "status.pipster." + statuses.getStringOr(s, "").toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.GRAY));
            }
            sideBtns[s].setTooltip(Tooltip.create(tip));
            sideBtns[s].active = canCfg;
            cfgBtns[s].active = canCfg && m != PortMode.DISABLED;
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Widgets are relabelled only when the server bumps the version, not on every tick.
        if (menu.clientStateVersion != lastVersion) {
            lastVersion = menu.clientStateVersion;
            updateWidgets();
        }
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTicks) {
        super.extractBackground(g, mouseX, mouseY, partialTicks);
        g.blit(RenderPipelines.GUI_TEXTURED, BG, leftPos, topPos,
                0, 0, imageWidth, imageHeight, 256, 256);

        // Kind tab highlight.
        ResourceKind[] kinds = ResourceKind.values();
        for (int i = 0; i < kinds.length; i++) {
            // Tab i occupies 24 by 18 pixels at (7 + 26i, 7); the tooltip and click code use the
            // same rectangle.
            if (kinds[i] == kind) g.outline(leftPos + 7 + i * 26, topPos + 7, 24, 18, 0xFFFFFFFF);
        }

        // Channel list.
        var list = kindState().getListOrEmpty("channels");
        UUID bound = bound();
        if (list.isEmpty()) {
            g.textWithWordWrap(font, Component.translatable("gui.pipster.tesseract.no_channels"),
                    leftPos + LIST_X + 4, topPos + LIST_Y + 4, LIST_W - 8, 0xFF909090);
        }
        // Draws at most ROWS rows starting at the scroll offset and stops early at the end of the
        // list.
        for (int r = 0; r < ROWS && r + scroll < list.size(); r++) {
            CompoundTag c = list.getCompoundOrEmpty(r + scroll);
            int ry = topPos + LIST_Y + r * ROW_H;
            boolean isBound = bound != null && bound.equals(c.read("id", UUIDUtil.CODEC).orElse(null));
            // The bound channel gets a translucent blue fill, and the hover fill is drawn on top
            // of it.
            if (isBound) g.fill(leftPos + LIST_X, ry, leftPos + LIST_X + LIST_W, ry + ROW_H, 0x6040A0FF);
            if (mouseX >= leftPos + LIST_X && mouseX < leftPos + LIST_X + LIST_W
                    && mouseY >= ry && mouseY < ry + ROW_H) {
                g.fill(leftPos + LIST_X, ry, leftPos + LIST_X + LIST_W, ry + ROW_H, 0x30FFFFFF);
            }
            // Names are cut to LIST_W - 26 = 94 pixels, leaving room for the visibility marker
            // drawn at LIST_W - 8.
            String name = font.plainSubstrByWidth(c.getStringOr("name", ""), LIST_W - 26);
            int color = c.getBooleanOr("own", false) ? 0xFFFFFFFF : 0xFFB0D0FF;
            g.text(font, name, leftPos + LIST_X + 2, ry + 1, color, false);
            // Any visibility other than PUBLIC or INVITED, including a missing one, shows the dot
            // marker.
            String vis = switch (c.getStringOr("vis", "")) {
                case "PUBLIC" -> "P";
                case "INVITED" -> "I";
                default -> "·";
            };
            g.text(font, vis, leftPos + LIST_X + LIST_W - 8, ry + 1, 0xFF909090, false);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        CompoundTag k = kindState();
        // Bind status line.
        Component line;
        if (k.read("bound", UUIDUtil.CODEC).isPresent()) {
            line = Component.translatable("gui.pipster.tesseract.bound",
                    k.getStringOr("boundName", ""));
            // When the player is no longer authorised on the bound channel, the revoked message
            // replaces the bound-name line.
            if (!k.getBooleanOr("authorised", false)) {
                line = Component.translatable("gui.pipster.tesseract.revoked");
            }
        } else if (k.getBooleanOr("boundHidden", false)) {
            line = Component.translatable("gui.pipster.tesseract.hidden");
        } else {
            line = Component.translatable("gui.pipster.tesseract.unbound");
        }
        // Labels use GUI-relative coordinates; the status line is cut to 100 pixels so it stays
        // clear of the right-hand buttons.
        g.text(font, font.plainSubstrByWidth(line.getString(), 100), 110, 10, 0xFF404040, false);
        if (k.read("bound", UUIDUtil.CODEC).isPresent()) {
            g.text(font, Component.translatable("gui.pipster.tesseract.members",
                    k.getIntOr("members", 0)), 110, 19, 0xFF606060, false);
        }
        g.text(font, Component.translatable("gui.pipster.tesseract.sides"), 8, 155, 0xFF404040, false);
        if (k.contains("invited")) {
            var inv = k.getListOrEmpty("invited");
            // Shows at most the first three invited names, 9 pixels apart, under the invite
            // button.
            for (int i = 0; i < inv.size() && i < 3; i++) {
                g.text(font, font.plainSubstrByWidth(inv.getStringOr(i, ""), 72),
                        136, 114 + i * 9, 0xFF505050, false);
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(g, mouseX, mouseY, partialTicks);
        // Kind tab tooltips.
        ResourceKind[] kinds = ResourceKind.values();
        for (int i = 0; i < kinds.length; i++) {
            int tx = leftPos + 7 + i * 26, ty = topPos + 7;
            if (mouseX >= tx && mouseX < tx + 24 && mouseY >= ty && mouseY < ty + 18) {
                g.setTooltipForNextFrame(font, Component.translatable(
                        "gui.pipster.tesseract.kind." + kinds[i].serializedName()), mouseX, mouseY);
            }
        }
        // Tooltips are extracted after the superclass pass so they draw over the widgets.
        extractTooltip(g, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        double mx = event.x(), my = event.y();
        // Kind tabs.
        ResourceKind[] kinds = ResourceKind.values();
        for (int i = 0; i < kinds.length; i++) {
            int tx = leftPos + 7 + i * 26, ty = topPos + 7;
            // A tab click switches the kind, resets scrolling to the top and relabels widgets at
            // once from the stored state for that kind, then consumes the click.
            if (mx >= tx && mx < tx + 24 && my >= ty && my < ty + 18) {
                kind = kinds[i];
                scroll = 0;
                updateWidgets();
                return true;
            }
        }
        // Channel list.
        int rx = (int) mx - leftPos - LIST_X, ry = (int) my - topPos - LIST_Y;
        if (rx >= 0 && rx < LIST_W && ry >= 0 && ry < ROWS * ROW_H) {
            var list = kindState().getListOrEmpty("channels");
            // For example a click 35 pixels below the list top with scroll 4 falls in row 3, so it
            // binds channel index 7.
            int idx = ry / ROW_H + scroll;
            // Clicks past the last channel, or from a player who may not configure, fall through
            // to the superclass handling.
            if (idx < list.size() && kindState().getBooleanOr("canConfigure", false)) {
                send(TesseractEditPayload.OP_BIND, 0, 0,
                        list.getCompoundOrEmpty(idx).read("id", UUIDUtil.CODEC).orElse(null), "");
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The largest offset keeps a full page visible: with 14 channels it is 4, and with ten or
        // fewer it is 0.
        int max = Math.max(0, kindState().getListOrEmpty("channels").size() - ROWS);
        // Scrolling up (positive sy) moves one row toward the top, scrolling down moves one row
        // further; the result is clamped to 0..max, and the event is always consumed.
        scroll = (int) Math.max(0, Math.min(max, scroll - Math.signum(sy)));
        return true;
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        int keyCode = event.key();
        // While either edit box has focus, every key except Escape (256) goes to that box.
        // Returning canConsumeInput() stops typed characters from reaching the container screen's
        // own key handling.
        if ((nameBox.isFocused() || inviteBox.isFocused()) && keyCode != 256) {
            // Keys go to whichever box has focus, checking the name box first.
            EditBox focused = nameBox.isFocused() ? nameBox : inviteBox;
            return focused.keyPressed(event) || focused.canConsumeInput();
        }
        return super.keyPressed(event);
    }
}
