/*
 * Client-side screen for configuring a port. It keeps a local PortConfig copy of the server-sent
 * state and turns each widget action into a PortEditPayload instead of changing that copy. State
 * arrives on the menu as a CompoundTag with a version counter: containerTick compares the version
 * with lastVersion and calls refresh, which decodes the tag into the view, card and flag fields
 * and then calls updateWidgets to relabel, show or enable buttons. Each outgoing edit carries a
 * new requestId and the last revision read. Rendering draws one page of filter rules, or an
 * overlay for energy ports or a missing card, and slot clicks select a rule and send ghost or
 * clear edits.
 */
package dev.galranex.pipster.client.screen;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.PortConfigNbt;
import dev.galranex.pipster.client.PipsterClient;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.filter.ComponentSummary;
import dev.galranex.pipster.core.filter.FilterRule;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.network.PortEditPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

public class PortScreen extends AbstractContainerScreen<PortMenu> {
    /**
     * Drawn in extractBackground from a 256x256 texture sheet at the GUI origin.
     */
    private static final Identifier BG = Pipster.id("textures/gui/port_config.png");
    /**
     * Grid origin relative to leftPos/topPos; the grid is 6 columns by 3 rows of 18-pixel cells.
     */
    private static final int GRID_X = 62;
    private static final int GRID_Y = 18;
    /**
     * Slots per page; ghostAt divides this by 3 rows to get the 6 columns.
     */
    private static final int PER_PAGE = 18;

    /**
     * Overwritten by PortConfigNbt.read on each non-empty refresh and never edited here, so a
     * button press shows its effect only after the server's next state arrives.
     */
    private final PortConfig view = new PortConfig();
    /**
     * Stays -1 until the refresh in init copies the menu's version.
     */
    private int lastVersion = -1;
    /**
     * Pre-incremented for every payload, so the first request carries 1.
     */
    private int requestId;
    private int page;
    /**
     * Absolute rule index (page * PER_PAGE + slot), or -1 when nothing is chosen; changing the
     * page does not reset it.
     */
    private int selected = -1;
    /**
     * The "rev" value from the last state, echoed back in every payload.
     */
    private int revision;
    private CardTier card = CardTier.NONE;
    private boolean ruleCard;
    private boolean pushOnly;
    private boolean computerAvailable;
    private boolean hasWrench;
    /**
     * Replaced by the "status" string on refresh, lower-cased into a translation key, and matched
     * in upper case by statusColor.
     */
    private String status = "IDLE";
    /**
     * Rule indices the server listed as invalid; they get a red bar under their slot and a tooltip
     * line.
     */
    private final Set<Integer> invalid = new HashSet<>();
    private List<Component> bufferLines = List.of();
    /**
     * Read once from the menu data; energy ports hide all filter widgets and adjust a reserve
     * instead of a rate limit.
     */
    private ResourceKind kind;
    /**
     * The "tier" value from state; rateUnit treats 0 as level 4.
     */
    private int tier;

    private Button modeBtn, rsBtn, distBtn, prioMinus, prioPlus, allowBtn, limMinus, limPlus;
    private Button tagBtn, nsBtn, qtyBtn, copyBtn, pasteBtn, prevBtn, nextBtn;
    private EditBox text;

    public PortScreen(PortMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, PortMenu.GUI_HEIGHT);
        // A very large y puts the inherited inventory label outside the visible area.
        inventoryLabelY = 10000;
        kind = menu.data.resourceKind();
    }

    @Override
    protected void init() {
        super.init();
        // All widgets are placed relative to leftPos/topPos, which super.init has just computed.
        int x = leftPos, y = topPos;
        // Top affordance row: mode, redstone, distribution.
        modeBtn = addRenderableWidget(Button.builder(Component.empty(), b -> send(PortEditPayload.OP_MODE, 0, nextMode().ordinal(), "")).bounds(x + 8, y + 88, 62, 16).build());
        // The redstone cycle is passed the "cc" flag from state, so its next value can depend on
        // whether a computer is available.
        rsBtn = addRenderableWidget(Button.builder(Component.empty(), b -> send(PortEditPayload.OP_REDSTONE, 0, view.redstone().next(computerAvailable).ordinal(), "")).bounds(x + 72, y + 88, 48, 16).build());
        distBtn = addRenderableWidget(Button.builder(Component.empty(), b -> send(PortEditPayload.OP_DISTRIBUTION, 0, view.distribution().next().ordinal(), "")).bounds(x + 122, y + 88, 48, 16).build());
        // No client-side bounds on priority: at priority 5, Shift with minus sends 5 - 10 = -5.
        prioMinus = addRenderableWidget(Button.builder(Component.literal("-"), b -> send(PortEditPayload.OP_PRIORITY, 0, view.priority() - step(1), "")).bounds(x + 8, y + 106, 14, 16).build());
        prioPlus = addRenderableWidget(Button.builder(Component.literal("+"), b -> send(PortEditPayload.OP_PRIORITY, 0, view.priority() + step(1), "")).bounds(x + 56, y + 106, 14, 16).build());
        // Filter row: allow/deny toggle + rate/reserve limit.
        allowBtn = addRenderableWidget(Button.builder(Component.empty(), b -> send(PortEditPayload.OP_ALLOWLIST, 0, view.filter().allowList() ? 0 : 1, "")).bounds(x + 72, y + 106, 48, 16).build());
        limMinus = addRenderableWidget(Button.builder(Component.literal("-"), b -> changeLimit(-1)).bounds(x + 122, y + 106, 12, 16).build());
        limPlus = addRenderableWidget(Button.builder(Component.literal("+"), b -> changeLimit(1)).bounds(x + 158, y + 106, 12, 16).build());
        // Filter text row.
        text = addRenderableWidget(new EditBox(font, x + 8, y + 125, 84, 14, Component.empty()));
        text.setMaxLength(PortEditPayload.MAX_TEXT);
        tagBtn = addRenderableWidget(Button.builder(Component.translatable("gui.pipster.tag_button"), b -> sendText(PortEditPayload.OP_TAG)).bounds(x + 94, y + 124, 26, 16).tooltip(Tooltip.create(Component.translatable("gui.pipster.tip.tag"))).build());
        nsBtn = addRenderableWidget(Button.builder(Component.translatable("gui.pipster.ns_button"), b -> sendText(PortEditPayload.OP_NAMESPACE)).bounds(x + 122, y + 124, 24, 16).tooltip(Tooltip.create(Component.translatable("gui.pipster.tip.namespace"))).build());
        qtyBtn = addRenderableWidget(Button.builder(Component.translatable("gui.pipster.qty_button"), b -> cycleQuantity()).bounds(x + 148, y + 124, 22, 16).tooltip(Tooltip.create(Component.translatable("gui.pipster.tip.qty"))).build());
        // Wrench row.
        copyBtn = addRenderableWidget(Button.builder(Component.translatable("gui.pipster.copy.short"), b -> send(PortEditPayload.OP_COPY, 0, 0, "")).bounds(x + 106, y + 142, 30, 14).tooltip(Tooltip.create(Component.translatable("gui.pipster.tip.copy"))).build());
        pasteBtn = addRenderableWidget(Button.builder(Component.translatable("gui.pipster.paste.short"), b -> send(PortEditPayload.OP_PASTE, 0, 0, "")).bounds(x + 138, y + 142, 32, 14).tooltip(Tooltip.create(Component.translatable("gui.pipster.tip.paste"))).build());
        // Paging under the grid.
        prevBtn = addRenderableWidget(Button.builder(Component.literal("<"), b -> page = Math.max(0, page - 1)).bounds(x + 62, y + GRID_Y + 55, 12, 11).build());
        nextBtn = addRenderableWidget(Button.builder(Component.literal(">"), b -> page = Math.min(pages() - 1, page + 1)).bounds(x + 158, y + GRID_Y + 55, 12, 11).build());
        // Must run after all widgets exist, since updateWidgets dereferences every one of them.
        refresh();
        // refresh() has just copied the menu's version into lastVersion, so this request (OP_REFRESH)
        // goes out only while the menu still holds no state version (0).
        if (lastVersion == 0) PipsterClient.send(new PortEditPayload(menu.containerId, ++requestId, revision, PortEditPayload.OP_REFRESH, 0, 0, ""));
    }

    /**
     * Multiplies the step by 10 while Shift is held: step(1) gives 1, or 10 with Shift.
     */
    private static int step(int base) { return Minecraft.getInstance().hasShiftDown() ? base * 10 : base; }

    private PortMode nextMode() {
        return view.mode().next();
    }

    /**
     * The step is an eighth of the tier's nominal rate, at least 1, times 10 with Shift; for a
     * nominal 1000 one click moves 125, or 1250 with Shift.
     */
    private void changeLimit(int dir) {
        long unit = Math.max(1, rateUnit() / 8) * (Minecraft.getInstance().hasShiftDown() ? 10 : 1);
        if (kind == ResourceKind.ENERGY) {
            // Energy ports adjust the reserve (OP_RESERVE), and the others adjust the rate limit (OP_RATE).
            // Both are floored at 0.
            send(PortEditPayload.OP_RESERVE, 0, Math.max(0, view.reserve() + dir * unit), "");
        } else {
            send(PortEditPayload.OP_RATE, 0, Math.max(0, view.rateLimit() + dir * unit), "");
        }
    }

    private long rateUnit() {
        // Clamps the stored tier into 1..5 and maps 0 to 4, so tier 0 uses level 4 and tier 7 uses
        // level 5.
        Tier t = Tier.byLevel(Math.max(1, Math.min(5, tier == 0 ? 4 : tier)));
        return t.nominal(kind);
    }

    private void sendText(int op) {
        // Targets the selected slot, or else the first empty one; nothing is sent when no slot is
        // free or the box is blank. "  Foo:Bar " is sent as "foo:bar".
        int idx = selected >= 0 ? selected : firstFree();
        if (idx < 0 || text.getValue().isBlank()) return;
        send(op, idx, 0, text.getValue().trim().toLowerCase(Locale.ROOT));
    }

    private void cycleQuantity() {
        // Needs a selected slot that already holds a rule.
        if (selected < 0 || view.filter().rule(selected) == null) return;
        FilterRule r = view.filter().rule(selected);
        // Advances the quantity mode by ordinal, wrapping from the last back to the first.
        FilterRule.QuantityMode next = FilterRule.QuantityMode.values()[(r.quantityMode().ordinal() + 1) % FilterRule.QuantityMode.values().length];
        long q = 0;
        // A number typed in the box becomes the quantity; otherwise the rule's current quantity is
        // kept. Negative numbers are sent as 0.
        try { q = Long.parseLong(text.getValue().trim()); } catch (NumberFormatException ignored) { q = r.quantity(); }
        // The new mode travels by name in the text field.
        send(PortEditPayload.OP_QUANTITY, selected, Math.max(0, q), next.name());
    }

    /**
     * Scans at least PER_PAGE indices even when the card's capacity is smaller, and returns -1 if
     * every scanned index has a rule.
     */
    private int firstFree() {
        int cap = Math.max(card.ruleCapacity(), PER_PAGE);
        for (int i = 0; i < cap; i++) if (view.filter().rule(i) == null) return i;
        return -1;
    }

    private void send(int op, int index, long value, String textValue) {
        PipsterClient.send(new PortEditPayload(menu.containerId, ++requestId, revision, op, index, value, textValue));
    }

    private int pages() {
        // Ceiling division with a minimum of one page: capacity 27 gives (27 + 17) / 18 = 2, and
        // capacity 0 gives 1.
        return Math.max(1, (card.ruleCapacity() + PER_PAGE - 1) / PER_PAGE);
    }

    private void refresh() {
        CompoundTag s = menu.clientState;
        lastVersion = menu.clientStateVersion;
        // An empty state only refreshes the labels from current fields, leaving the view and flags
        // as they were.
        if (s.isEmpty()) { updateWidgets(); return; }
        revision = s.getIntOr("rev", 0);
        PortConfigNbt.read(view, s.getCompoundOrEmpty("cfg"));
        // A missing or unknown card name makes valueOf throw, so it falls back to NONE.
        try { card = CardTier.valueOf(s.getStringOr("card", "")); } catch (IllegalArgumentException e) { card = CardTier.NONE; }
        ruleCard = s.getBooleanOr("rule", false);
        pushOnly = s.getBooleanOr("pushOnly", false);
        computerAvailable = s.getBooleanOr("cc", false);
        status = s.getStringOr("status", "");
        tier = s.getIntOr("tier", 0);
        // A missing "profile" defaults to 0, which counts as holding a wrench; only a negative
        // value disables copy and paste.
        hasWrench = s.getIntOr("profile", 0) >= 0;
        invalid.clear();
        // Each entry of "invalid" is cast to IntTag, so the list must hold ints.
        for (Tag t : s.getListOrEmpty("invalid")) invalid.add(((IntTag) t).value());
        List<Component> lines = new ArrayList<>();
        ListTag buf = s.getListOrEmpty("buffer");
        for (int i = 0; i < buf.size(); i++) {
            CompoundTag b = buf.getCompoundOrEmpty(i);
            // Builds text such as "500mB minecraft:water" from amount, unit and id, red when the
            // entry is locked and gray otherwise.
            lines.add(Component.literal(b.getLongOr("amount", 0) + b.getStringOr("unit", "") + " " + b.getStringOr("id", ""))
                    .withStyle(b.getBooleanOr("locked", false) ? ChatFormatting.RED : ChatFormatting.GRAY));
        }
        bufferLines = lines;
        // Pulls the page back if the capacity shrank, e.g. from page 1 to page 0 when pages()
        // drops to 1.
        if (page >= pages()) page = pages() - 1;
        updateWidgets();
        // Shows the stale message on every refresh whose state carries the flag.
        if (s.getBooleanOr("stale", false) && minecraft != null && minecraft.player != null)
            minecraft.player.sendOverlayMessage(Component.translatable("gui.pipster.stale"));
    }

    /**
     * Labels and tooltips come from enum names lower-cased into translation keys, e.g. a mode
     * named EXTRACT uses "gui.pipster.mode.short.extract".
     */
    private void updateWidgets() {
        String mode = view.mode().name().toLowerCase(Locale.ROOT);
        modeBtn.setMessage(Component.translatable("gui.pipster.mode.short." + mode));
        // An extract port flagged push-only uses its own long description.
        String longKey = pushOnly && view.mode() == PortMode.EXTRACT ? "gui.pipster.mode.extract_push_only" : "gui.pipster.mode." + mode;
        modeBtn.setTooltip(Tooltip.create(Component.translatable(longKey).append("\n").append(Component.translatable("gui.pipster.port.perspective").withStyle(ChatFormatting.GRAY))));
        String rs = view.redstone().name().toLowerCase(Locale.ROOT);
        rsBtn.setMessage(Component.translatable("gui.pipster.redstone.short." + rs));
        rsBtn.setTooltip(Tooltip.create(Component.translatable("gui.pipster.redstone." + rs)));
        String dist = view.distribution().name().toLowerCase(Locale.ROOT);
        distBtn.setMessage(Component.translatable("gui.pipster.distribution.short." + dist));
        distBtn.setTooltip(Tooltip.create(Component.translatable("gui.pipster.distribution." + dist)));
        prioMinus.setTooltip(Tooltip.create(Component.translatable("gui.pipster.tip.priority")));
        prioPlus.setTooltip(Tooltip.create(Component.translatable("gui.pipster.tip.priority")));
        boolean filterable = kind != ResourceKind.ENERGY;
        allowBtn.visible = filterable;
        allowBtn.setMessage(Component.translatable(view.filter().allowList() ? "gui.pipster.filter.allow" : "gui.pipster.filter.deny"));
        allowBtn.setTooltip(Tooltip.create(Component.translatable("gui.pipster.tip.allow")));
        Component limTip = Component.translatable(kind == ResourceKind.ENERGY ? "gui.pipster.tip.reserve" : "gui.pipster.tip.limit");
        // Without a rule card the limit tooltips add a red requirement line; the buttons
        // themselves stay active.
        if (!ruleCard) limTip = limTip.copy().append("\n").append(Component.translatable("gui.pipster.tip.rule_card_required").withStyle(ChatFormatting.RED));
        limMinus.setTooltip(Tooltip.create(limTip));
        limPlus.setTooltip(Tooltip.create(limTip));
        text.visible = filterable;
        qtyBtn.visible = filterable;
        nsBtn.visible = filterable;
        tagBtn.visible = filterable;
        tagBtn.active = nsBtn.active = card.supportsAdvanced();
        // Depends on the selection, which is why mouseClicked calls this method again after
        // selecting.
        qtyBtn.active = card.supportsQuantity() && selected >= 0;
        // Copy/paste needs a wrench.
        copyBtn.active = pasteBtn.active = hasWrench;
        // Without a wrench the tooltips say it is needed; with one they give the normal hints.
        copyBtn.setTooltip(Tooltip.create(Component.translatable(hasWrench ? "gui.pipster.tip.copy" : "gui.pipster.tip.wrench_required")));
        pasteBtn.setTooltip(Tooltip.create(Component.translatable(hasWrench ? "gui.pipster.tip.paste" : "gui.pipster.tip.wrench_required")));
        // Paging shows only for filterable ports with more than one page.
        prevBtn.visible = nextBtn.visible = filterable && pages() > 1;
    }

    @Override
    protected void containerTick() { super.containerTick(); if (menu.clientStateVersion != lastVersion) refresh(); }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractBackground(g, mouseX, mouseY, partial);
        g.blit(RenderPipelines.GUI_TEXTURED, BG, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        // Energy ports cover the grid with a message and skip the slot drawing.
        if (kind == ResourceKind.ENERGY) {
            g.fill(leftPos + GRID_X, topPos + GRID_Y, leftPos + GRID_X + PER_PAGE * 6, topPos + GRID_Y + 3 * 18, 0xF0303038);
            g.textWithWordWrap(font, Component.translatable("gui.pipster.energy_no_filter"), leftPos + GRID_X + 4, topPos + GRID_Y + 6, 100, 0xFFE0E0E0);
            return;
        }
        for (int i = 0; i < PER_PAGE; i++) {
            int idx = page * PER_PAGE + i;
            // Slot i sits at column i % 6 and row i / 6; slot 7 is drawn one cell right and one
            // cell down from the grid origin.
            int sx = leftPos + GRID_X + (i % 6) * 18, sy = topPos + GRID_Y + (i / 6) * 18;
            FilterRule r = view.filter().rule(idx);
            if (r != null) drawRule(g, r, sx, sy);
            boolean active = view.filter().isActive(idx, card);
            // Indices beyond the card's capacity are shaded dark, and rules within it that
            // isActive rejects get a lighter gray.
            if (idx >= card.ruleCapacity()) g.fill(sx, sy, sx + 16, sy + 16, 0xA0202020);
            else if (r != null && !active) g.fill(sx, sy, sx + 16, sy + 16, 0x80606060);
            if (r != null && invalid.contains(idx)) g.fill(sx, sy + 14, sx + 16, sy + 16, 0xFFD02020); // red = invalid
            // The outline appears only when the selected index falls on the current page.
            if (idx == selected) g.outline(sx - 1, sy - 1, 18, 18, 0xFFFFD040);
        }
        // With no card the whole grid, rules included, is covered by a message.
        if (card == CardTier.NONE) {
            g.fill(leftPos + GRID_X, topPos + GRID_Y, leftPos + GRID_X + PER_PAGE * 6, topPos + GRID_Y + 3 * 18, 0xF0303038);
            g.textWithWordWrap(font, Component.translatable("gui.pipster.filter.no_card"), leftPos + GRID_X + 4, topPos + GRID_Y + 12, 100, 0xFFE0E0E0);
        }
    }

    private void drawRule(GuiGraphicsExtractor g, FilterRule r, int x, int y) {
        // An id shows its item icon, plus a "*" when the rule also matches components; otherwise a
        // "#" marks a tag and "@" a namespace.
        if (r.id() != null) {
            g.item(iconFor(r.id()), x, y);
            if (r.components() != null) g.text(font, "*", x + 11, y, 0xFFFFD040, true);
        } else if (r.tag() != null) g.text(font, "#", x + 5, y + 4, 0xFF80E0FF, true);
        else if (r.namespace() != null) g.text(font, "@", x + 5, y + 4, 0xFFFFA060, true);
        // Quantity badge bottom right.
        if (r.quantityMode() != FilterRule.QuantityMode.NONE) {
            String q = compact(r.quantity());
            // Right-aligned to the slot's right edge; source-reserve badges are tinted red, other
            // modes green.
            g.text(font, q, x + 17 - font.width(q), y + 9, r.quantityMode() == FilterRule.QuantityMode.SOURCE_RESERVE ? 0xFFFF8080 : 0xFF80FF80, true);
        }
    }

    private ItemStack iconFor(String id) {
        // Unparseable ids and unknown items or fluids show a barrier; fluids show their bucket, or
        // a plain bucket when the fluid has no bucket item.
        Identifier rl = Identifier.tryParse(id);
        if (rl == null) return new ItemStack(Items.BARRIER);
        if (kind == ResourceKind.ITEM) {
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(rl);
            return item.map(ItemStack::new).orElse(new ItemStack(Items.BARRIER));
        }
        Fluid f = BuiltInRegistries.FLUID.getOptional(rl).orElse(null);
        if (f == null) return new ItemStack(Items.BARRIER);
        ItemStack bucket = new ItemStack(f.getBucket());
        return bucket.isEmpty() ? new ItemStack(Items.BUCKET) : bucket;
    }

    /**
     * Truncates by integer division: 1_500_000 gives "1M", 25_000 gives "25k", 9_999 stays "9999".
     */
    private static String compact(long v) {
        if (v >= 1_000_000) return (v / 1_000_000) + "M";
        if (v >= 10_000) return (v / 1000) + "k";
        return Long.toString(v);
    }

    /**
     * Coordinates here are relative to the GUI origin, not to the screen.
     */
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        g.text(font, Component.translatable("gui.pipster.priority.short", view.priority()), 25, 110, 0xFF404040, false);
        String lim;
        if (kind == ResourceKind.ENERGY) lim = compact(view.reserve());
        else lim = view.rateLimit() <= 0 ? Component.translatable("gui.pipster.limit.none").getString() : compact(view.rateLimit());
        int lw = font.width(lim);
        // Centred on x = 146, between the limit buttons, and dimmed when no rule card is present.
        g.text(font, lim, 146 - lw / 2, 110, ruleCard ? 0xFF404040 : 0xFF909090, false);
        if (kind != ResourceKind.ENERGY && pages() > 1) {
            Component pg = Component.translatable("gui.pipster.filter.page", page + 1, pages());
            g.text(font, pg, 116 - font.width(pg) / 2, GRID_Y + 57, 0xFF404040, false);
        }
        Component st = Component.translatable("status.pipster." + status.toLowerCase(Locale.ROOT));
        g.text(font, st, 8, 145, statusColor(), false);
    }

    /**
     * States not listed, including the default "IDLE", use neutral gray.
     */
    private int statusColor() {
        return switch (status) {
            case "ACTIVE" -> 0xFF207020;
            case "QUARANTINED", "OFFLINE", "NETWORK_OVERLOADED", "DOMAIN_MISMATCH" -> 0xFFA02020;
            default -> 0xFF505050;
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        extractTooltip(g, mouseX, mouseY);
        // The rule tooltip shows only while hovering a grid slot with nothing carried on the
        // cursor.
        int idx = ghostAt(mouseX, mouseY);
        if (idx >= 0 && menu.getCarried().isEmpty()) {
            List<Component> tip = new ArrayList<>();
            FilterRule r = view.filter().rule(idx);
            if (r != null) {
                if (r.id() != null) tip.add(Component.translatable("gui.pipster.rule.id", r.id()));
                if (r.tag() != null) tip.add(Component.translatable("gui.pipster.rule.tag", r.tag()));
                if (r.namespace() != null) tip.add(Component.translatable("gui.pipster.rule.namespace", r.namespace()));
                if (r.components() != null) {
                    tip.add(Component.translatable("gui.pipster.rule.components").withStyle(ChatFormatting.YELLOW));
                    // At most six component entries are listed, and a trailing line counts the
                    // rest.
                    for (ComponentSummary.Entry e : ComponentSummary.entries(r.components(), 6, 48))
                        tip.add(e.removed()
                                ? Component.literal(" - " + e.id() + " ").withStyle(ChatFormatting.GRAY)
                                        .append(Component.translatable("gui.pipster.rule.component_removed").withStyle(ChatFormatting.DARK_GRAY))
                                : Component.literal(" " + e.id() + ": ").withStyle(ChatFormatting.GRAY)
                                        .append(Component.literal(e.value()).withStyle(ChatFormatting.DARK_GRAY)));
                    int more = ComponentSummary.count(r.components()) - 6;
                    if (more > 0) tip.add(Component.translatable("gui.pipster.rule.components_more", more).withStyle(ChatFormatting.DARK_GRAY));
                }
                if (r.quantityMode() == FilterRule.QuantityMode.SOURCE_RESERVE) tip.add(Component.translatable("gui.pipster.qty.source_reserve", r.quantity()));
                if (r.quantityMode() == FilterRule.QuantityMode.TARGET_STOCK) tip.add(Component.translatable("gui.pipster.qty.target_stock", r.quantity()));
                if (!view.filter().isActive(idx, card)) tip.add(Component.translatable("gui.pipster.filter.inactive").withStyle(ChatFormatting.RED));
                if (invalid.contains(idx)) tip.add(Component.translatable("gui.pipster.filter.invalid").withStyle(ChatFormatting.RED));
            }
            // The hint lines are added even when the slot is empty.
            tip.add(Component.translatable("gui.pipster.filter.ghost_hint").withStyle(ChatFormatting.DARK_GRAY));
            if (kind == ResourceKind.ITEM) tip.add(Component.translatable("gui.pipster.filter.components").withStyle(ChatFormatting.DARK_GRAY));
            g.setTooltipForNextFrame(font, tip, Optional.empty(), mouseX, mouseY);
        }
        // The buffer tooltip covers a 96x10 area over the status line and shows only when the
        // state listed buffer entries.
        if (mouseX >= leftPos + 8 && mouseX < leftPos + 104 && mouseY >= topPos + 143 && mouseY < topPos + 153 && !bufferLines.isEmpty()) {
            g.setTooltipForNextFrame(font, bufferLines, Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Returns an absolute index with no capacity check, or -1 outside the 108x54 grid. On page 1,
     * a point 20 px right and 25 px down from the grid origin gives 18 + 1 * 6 + 1 = 25.
     */
    private int ghostAt(double mx, double my) {
        if (kind == ResourceKind.ENERGY) return -1;
        int rx = (int) mx - leftPos - GRID_X, ry = (int) my - topPos - GRID_Y;
        if (rx < 0 || ry < 0 || rx >= PER_PAGE / 3 * 18 || ry >= 3 * 18) return -1;
        return page * PER_PAGE + (ry / 18) * 6 + rx / 18;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int button = event.button();
        int idx = ghostAt(mx, my);
        if (idx >= 0) {
            // A click on a slot always selects it and is consumed, even with nothing carried.
            // Right-click sends OP_CLEAR, and a left-click with a carried stack sends OP_GHOST with 1 when
            // Shift is held.
            selected = idx;
            if (button == 1) {
                send(PortEditPayload.OP_CLEAR, idx, 0, "");
            } else if (!menu.getCarried().isEmpty()) {
                send(PortEditPayload.OP_GHOST, idx, Minecraft.getInstance().hasShiftDown() ? 1 : 0, "");
            }
            // Re-evaluates qtyBtn, whose enabled state depends on the new selection.
            updateWidgets();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // While the text box has focus, every key except Escape (256) goes to the box and is
        // reported as handled, so typing never reaches the container screen's own key handling,
        // such as the inventory key that closes it.
        if (text.isFocused() && key != 256) {
            return text.keyPressed(event) || text.canConsumeInput();
        }
        return super.keyPressed(event);
    }
}
