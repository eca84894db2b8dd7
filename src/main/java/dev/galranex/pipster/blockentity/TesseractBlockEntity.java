package dev.galranex.pipster.blockentity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.block.TesseractBlock;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.graph.PosPacking;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.tesseract.TesseractMember;
import dev.galranex.pipster.core.tesseract.TesseractSide;
import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.item.FilterCardItem;
import dev.galranex.pipster.item.RuleCardItem;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.registry.PipsterBlockEntities;
import dev.galranex.pipster.registry.PipsterComponents;
import dev.galranex.pipster.resource.ResourceKeys;
import dev.galranex.pipster.transport.TransportService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A Tesseract block's tile: six sides × each resource kind of port config
 * ({@link TesseractSide}), the bound {@link TesseractMember}, and all persistence.
 *
 * <p><b>Persistence</b>:
 * <ul>
 *   <li>same-level saves write the bindings plus per-side config, buffered contents and installed cards;</li>
 *   <li>{@link #removeComponentsFromTag} keeps only the per-side config on the item; the buffered
 *       contents travel separately via {@link #storedContentsComponent};</li>
 *   <li>every restore funnels through one {@link #applyPending} (from {@link #loadAdditional} or
 *       {@link #applyImplicitComponents} when the member exists, otherwise from {@code clearRemoved}).</li>
 * </ul>
 * Bindings never ride the item, so breaking the block loses them.
 */
public class TesseractBlockEntity extends BlockEntity {

    public static final int SCHEMA = 1;

    /** Number of resource kinds — one independent config per face per kind. */
    private static final int KINDS = ResourceKind.values().length;

    /**
     * Stays null until clearRemoved runs on a server level; the side, config and buffer paths
     * below depend on it.
     */
    private TesseractMember member;
    /**
     * Replaced wholesale by loadAdditional, appended to by applyImplicitComponents, and reset to
     * empty once applied.
     */
    private CompoundTag pending = new CompoundTag(); // {bindings, sides} awaiting a member to apply to

    /** Lazily allocated per-side filter-card slots ([kind][side]). */
    private final SimpleContainer[][] cards = new SimpleContainer[KINDS][6];

    /** Who placed it. */
    private UUID placer;

    public TesseractBlockEntity(BlockPos pos, BlockState state) {
        super(PipsterBlockEntities.TESSERACT.get(), pos, state);
    }

    public TesseractBlock block() {
        return (TesseractBlock) getBlockState().getBlock();
    }

    public TesseractMember member() {
        return member;
    }

    /** Records who placed this block (persisted in {@code saveAdditional}). */
    public void setPlacer(UUID uuid) {
        this.placer = uuid;
        setChanged();
    }

    public UUID placer() {
        return placer;
    }

    /**
     * The lazy 2-slot card container for one (kind, side). Slot 0 = filter card, slot 1 = rule card.
     * Any change re-parses the installed cards into the {@link TesseractSide}'s config and marks the
     * tile changed.
     */
    public SimpleContainer cards(ResourceKind kind, int side) {
        // Indexed by kind ordinal and side 0..5; any other side is out of bounds.
        SimpleContainer c = cards[kind.ordinal()][side];
        if (c == null) {
            ListeningContainer card = new ListeningContainer(PortMenu.CARD_SLOTS);
            // Fires for every slot change, including the restore in loadAdditional; before a
            // member exists, applyCards does nothing.
            card.onChange = () -> { applyCards(kind, side); setChanged(); };
            c = card;
            cards[kind.ordinal()][side] = c;
        }
        return c;
    }

    /** Re-parses the installed filter/rule card out of this (kind, side)'s slots into its config + wakes it. */
    private void applyCards(ResourceKind kind, int side) {
        // Nothing to configure yet; applyPending calls this again for each restored side once the
        // member exists.
        if (member == null) return;
        SimpleContainer c = cards[kind.ordinal()][side];
        TesseractSide ts = member.side(kind, side);
        // A side that never had a container counts as having neither card.
        ItemStack filter = c == null ? ItemStack.EMPTY : c.getItem(0);
        ts.config().setInstalledFilterCard(filter.getItem() instanceof FilterCardItem fc
                ? fc.tier() : CardTier.NONE);
        ts.config().setRuleCardInstalled(c != null && c.getItem(1).getItem() instanceof RuleCardItem);
        ts.wake();
    }

    // ===== transport lifecycle ===========

    private boolean registered;

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // Only on a server level with a running TransportService; on the client no member is ever
        // created.
        if (level instanceof ServerLevel sl && TransportService.get() != null) {
            // The member is built once per tile; later clearRemoved calls only register it again.
            if (member == null) {
                member = new TesseractMember(this,
                        PosPacking.pack(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ()),
                        sl.dimension().identifier().toString(),
                        block().tier());
                // Order matters: the member must exist before the held bindings, config and
                // buffers can be applied to it.
                applyPending(sl.registryAccess()); // restore anything held before the member existed
            }
            TransportService.get().channels().onLoaded(member);
            // Tracked so setRemoved unregisters only what this tile actually registered.
            registered = true;
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (registered && TransportService.get() != null && member != null) {
            TransportService.get().channels().onUnloaded(member);
        }
        registered = false;
    }

    /**
     * The block was broken: drop the installed cards of every side into the world and clear their slots.
     */
    public void onBlockRemoved() {
        // Runs on the server only, so cards are dropped once.
        if (level == null || level.isClientSide()) return;
        for (SimpleContainer[] kindCards : cards)
            for (SimpleContainer c : kindCards)
                if (c != null) {
                    Containers.dropContents(level, worldPosition, c);
                    // Cleared after dropping so a later drop or save cannot hand the same stacks
                    // out again.
                    c.clearContent();
                }
    }

    // ===== port plumbing ====================================================

    /** A side config changed: wake the side now, persist, and refresh cross-mod capabilities. */
    public void onSideConfigChanged(ResourceKind kind, int side) {
        if (member != null) member.side(kind, side).wake();
        setChanged();
        if (level != null) PipsterPlatform.get().invalidateCapabilities(level, worldPosition);
    }

    /** Ingress for one (kind, side) — routed to {@link TransportService#channelService()}. */
    public long offerIngress(ResourceKind kind, int side, ResourceKey k, long amount, Tx tx, boolean simulate) {
        // Accepts nothing while the tile has no member or the service is down.
        if (member == null || TransportService.get() == null) return 0L;
        return TransportService.get().channelService().offerIntoSide(member.side(kind, side), k, amount, tx, simulate);
    }

    /** True if (kind, side) is configured with a mode that extracts. */
    public boolean exposesIngress(ResourceKind kind, int side) {
        return member != null && member.side(kind, side).config().mode().extracts();
    }

    // ===== merged persistence ===============================================

    /** Passes raw NBT through a {@link ValueOutput} unchanged. */
    private static final Codec<Tag> PASS = Codec.PASSTHROUGH.xmap(
            d -> d.convert(NbtOps.INSTANCE).getValue(),
            t -> new Dynamic<>(NbtOps.INSTANCE, t));

    // Saved-but-not-yet-applied buffer rows per (kind, side), held until applyPending merges them.
    private final List<ResourceBuffer.Entry>[][] pendingBuffers = new List[KINDS][6];

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("schema_version", SCHEMA);
        if (placer != null) out.store("placer", UUIDUtil.CODEC, placer);

        // Writes the held snapshot's keys as held; each held side also gets its buffer rows parked
        // in pendingBuffers and its card slots, which the snapshot itself does not carry.
        if (member == null) { // not yet loaded: round-trip the held snapshot
            for (String k : pending.keySet())
                if (!k.equals("sides")) out.store(k, PASS, pending.get(k));
            var sides = out.childrenList("sides");
            ListTag held = pending.getListOrEmpty("sides");
            for (int i = 0; i < held.size(); i++) {
                CompoundTag t = held.getCompoundOrEmpty(i);
                var sc = sides.addChild();
                for (String k : t.keySet()) sc.store(k, PASS, t.get(k));
                ResourceKind kind = kindOf(t.getStringOr("kind", ""));
                int s = t.getIntOr("side", -1);
                if (kind == null || s < 0 || s > 5) continue;
                List<ResourceBuffer.Entry> rows = pendingBuffers[kind.ordinal()][s];
                if (rows != null && !rows.isEmpty() && !t.contains("buf")) {
                    ResourceBuffer parked = new ResourceBuffer(Long.MAX_VALUE);
                    parked.load(rows);
                    ResourceKeys.writeBuffer(parked, sc.childrenList("buf"));
                }
                SimpleContainer c = cards[kind.ordinal()][s];
                if (c != null && !c.isEmpty()) {
                    NonNullList<ItemStack> items = NonNullList.withSize(PortMenu.CARD_SLOTS, ItemStack.EMPTY);
                    for (int j = 0; j < PortMenu.CARD_SLOTS; j++) items.set(j, c.getItem(j));
                    ContainerHelper.saveAllItems(sc.child("cards"), items);
                }
            }
            return;
        }

        writeBindings(out);
        writeSides(out, true);
    }

    private void writeBindings(ValueOutput out) {
        var bindings = out.childrenList("bindings");
        for (ResourceKind k : ResourceKind.values()) {
            // Kinds with no channel are omitted; "by" is written only when known.
            if (member.binding(k) == null) continue;
            var b = bindings.addChild();
            b.putString("kind", k.serializedName());
            b.store("channel", UUIDUtil.CODEC, member.binding(k));
            if (member.boundBy(k) != null) b.store("by", UUIDUtil.CODEC, member.boundBy(k));
        }
    }

    /**
     * Writes the per-side port recipe, and — when {@code withContents} — each side's buffered resources
     * and installed cards too. {@code withContents=false} is used by {@link #removeComponentsFromTag},
     * so neither buffers nor cards end up in the item's block-entity data.
     */
    private void writeSides(ValueOutput out, boolean withContents) {
        var sides = out.childrenList("sides");
        for (ResourceKind k : ResourceKind.values())
            for (int s = 0; s < 6; s++) {
                TesseractSide ts = member.side(k, s);
                SimpleContainer sc = cards[k.ordinal()][s];
                boolean hasCards = sc != null && !sc.isEmpty();
                // A side counts as default when it is DISABLED, has no filter rules and has
                // priority 0; other fields such as redstone mode do not count.
                boolean cfgDefault = ts.config().mode() == PortMode.DISABLED && ts.config().filter().rules().isEmpty()
                        && ts.config().priority() == 0;
                // A default side is still written when saving contents and it holds buffered
                // resources or cards. In recipe-only mode, default sides are always skipped.
                if (cfgDefault && !(withContents && (!ts.buffer().isEmpty() || hasCards))) continue;
                var sc2 = sides.addChild();
                sc2.putString("kind", k.serializedName());
                sc2.putInt("side", s);
                sc2.store("cfg", CompoundTag.CODEC, PortConfigNbt.write(ts.config()));
                if (withContents && !ts.buffer().isEmpty()) ResourceKeys.writeBuffer(ts.buffer(), sc2.childrenList("buf"));
                if (withContents && hasCards) {
                    NonNullList<ItemStack> items = NonNullList.withSize(PortMenu.CARD_SLOTS, ItemStack.EMPTY);
                    for (int i = 0; i < PortMenu.CARD_SLOTS; i++) items.set(i, sc.getItem(i));
                    ContainerHelper.saveAllItems(sc2.child("cards"), items);
                }
            }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing placer clears any previous value.
        placer = in.read("placer", UUIDUtil.CODEC).orElse(null);
        CompoundTag next = new CompoundTag();
        ListTag bindings = new ListTag();
        for (ValueInput b : in.childrenListOrEmpty("bindings")) {
            CompoundTag t = new CompoundTag();
            // A missing kind is stored as ""; kindOf in applyPending drops entries whose kind does
            // not resolve.
            t.putString("kind", b.getStringOr("kind", ""));
            b.read("channel", UUIDUtil.CODEC).ifPresent(u -> t.store("channel", UUIDUtil.CODEC, u));
            b.read("by", UUIDUtil.CODEC).ifPresent(u -> t.store("by", UUIDUtil.CODEC, u));
            bindings.add(t);
        }
        next.put("bindings", bindings);
        ListTag sides = new ListTag();
        for (ValueInput sv : in.childrenListOrEmpty("sides")) {
            ResourceKind k = kindOf(sv.getStringOr("kind", ""));
            int s = sv.getIntOr("side", -1);
            // Entries with an unknown kind or a side outside 0..5 are discarded here.
            if (k == null || s < 0 || s > 5) continue;
            CompoundTag t = new CompoundTag();
            t.putString("kind", k.serializedName());
            t.putInt("side", s);
            // An absent cfg becomes an empty tag. PortConfigNbt.read then resolves it to its
            // defaults, such as INSERT mode and allow-list on.
            t.put("cfg", sv.read("cfg", CompoundTag.CODEC).orElseGet(CompoundTag::new));
            // Hold the raw buffer rows; applyPending() merges them into the side.
            pendingBuffers[k.ordinal()][s] = ResourceKeys.readBuffer(sv.childrenListOrEmpty("buf"));
            // Installed filter/rule cards: restore into the side's container.
            Optional<ValueInput> ci = sv.child("cards");
            if (ci.isPresent()) {
                NonNullList<ItemStack> items = NonNullList.withSize(PortMenu.CARD_SLOTS, ItemStack.EMPTY);
                ContainerHelper.loadAllItems(ci.get(), items);
                // Setting items fires the change hook, which also marks the tile changed.
                SimpleContainer sc = cards(k, s); // lazily creates + wires ListeningContainer (+ its change hook)
                for (int i = 0; i < PortMenu.CARD_SLOTS; i++) sc.setItem(i, items.get(i));
            }
            sides.add(t);
        }
        next.put("sides", sides);
        // Replaces the whole snapshot, including any sides appended earlier by
        // applyImplicitComponents.
        pending = next;
        // If the member already exists, apply now; otherwise clearRemoved applies it after
        // creating the member.
        if (member != null && level != null) applyPending(level.registryAccess());
    }

    /**
     * Applies the held {bindings, sides} snapshot to the member (bindings, config and buffered
     * contents), re-derives the installed cards, then clears the snapshot.
     */
    private void applyPending(HolderLookup.Provider regs) {
        // Requires member to be non-null; both callers check this first.
        CompoundTag src = pending;
        ListTag bindings = src.getListOrEmpty("bindings");
        for (int i = 0; i < bindings.size(); i++) {
            CompoundTag b = bindings.getCompoundOrEmpty(i);
            ResourceKind k = kindOf(b.getStringOr("kind", ""));
            UUID chan = b.read("channel", UUIDUtil.CODEC).orElse(null);
            // Bindings lacking a resolvable kind or a channel are ignored.
            if (k != null && chan != null)
                member.restoreBinding(k, chan, b.read("by", UUIDUtil.CODEC).orElse(null));
        }
        ListTag sides = src.getListOrEmpty("sides");
        for (int i = 0; i < sides.size(); i++) {
            CompoundTag t = sides.getCompoundOrEmpty(i);
            ResourceKind k = kindOf(t.getStringOr("kind", ""));
            int s = t.getIntOr("side", -1);
            if (k == null || s < 0 || s > 5) continue;
            TesseractSide ts = member.side(k, s);
            // Entries added from the item component carry no cfg, so they leave the side's config
            // untouched.
            if (t.contains("cfg")) PortConfigNbt.read(ts.config(), t.getCompoundOrEmpty("cfg"));
            // Rows parked by loadAdditional replace the side's current rows; rows carried in the
            // snapshot are merged in after them.
            List<ResourceBuffer.Entry> parked = pendingBuffers[k.ordinal()][s]; // rows held from loadAdditional
            List<ResourceBuffer.Entry> merged = new ArrayList<>(parked != null ? parked : ts.buffer().entries());
            merged.addAll(ResourceKeys.readBuffer(t.getListOrEmpty("buf"), regs)); // rows carried in the snapshot itself
            ts.buffer().load(merged);
            // Cleared so a later applyPending cannot add the same parked rows a second time.
            pendingBuffers[k.ordinal()][s] = null;
            applyCards(k, s); // re-derive each side's filter/rule card out of the restored slots
        }
        // Attached to every kind and side, not only restored ones, so any buffer change marks the
        // tile for saving.
        for (ResourceKind k : ResourceKind.values())
            for (int s = 0; s < 6; s++)
                member.side(k, s).buffer().setChangeListener(this::setChanged);
        pending = new CompoundTag();
    }

    private static ResourceKind kindOf(String s) {
        try { return ResourceKind.bySerializedName(s); } catch (IllegalArgumentException e) { return null; }
    }

    // ===== item handoff =========

    /** Strips out everything baked into the item except the per-side port recipe (which rides the item's {@code block_entity_data}). */
    public void removeComponentsFromTag(ValueOutput out) {
        // Existing sides are discarded first, then rewritten recipe-only. With no member, the item
        // gets no sides at all.
        out.discard("bindings"); // bindings never ride the item
        out.discard("placer");
        out.discard("sides");
        if (member != null) writeSides(out, false); // recipe-only: no buffers or cards on the item
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        onBlockRemoved(); // drop the per-side cards while the world is still available
    }

    // ----- item-component save/load ---------------------

    /** Lightweight per-side buffered contents for the item, or null if every side is empty. */
    public PipsterComponents.StoredContents storedContentsComponent() {
        // Null before the member exists, so an unloaded tile never produces the component.
        if (member == null || level == null) return null;
        ListTag list = new ListTag();
        for (ResourceKind k : ResourceKind.values())
            for (int s = 0; s < 6; s++) {
                ResourceBuffer buf = member.side(k, s).buffer();
                if (buf.isEmpty()) continue;
                CompoundTag t = new CompoundTag();
                t.putString("kind", k.serializedName());
                t.putInt("side", s);
                t.put("buf", ResourceKeys.writeBuffer(buf, level.registryAccess()));
                list.add(t);
            }
        // Returning null keeps items with no buffered contents free of the component.
        if (list.isEmpty()) return null; // don't add an empty component
        CompoundTag out = new CompoundTag();
        out.putInt("schema_version", SCHEMA);
        out.put("sides", list);
        return new PipsterComponents.StoredContents(out);
    }

    /** Appends the component's sides to the held snapshot; applied now if the member exists, otherwise later. */
    @Override
    protected void applyImplicitComponents(DataComponentGetter input) {
        super.applyImplicitComponents(input);
        var stored = input.get(PipsterComponents.STORED_CONTENTS.get());
        if (stored == null) return;
        var tag = stored.data();
        ListTag target = pending.getListOrEmpty("sides");
        // Appended after the snapshot's own sides, so applyPending applies those configs before
        // merging these buffer rows.
        target.addAll(tag.getListOrEmpty("sides"));    // component contents overlay the config snapshot
        // Put back explicitly, because an absent list is not stored into pending by
        // getListOrEmpty.
        pending.put("sides", target);
        if (member != null && level != null) applyPending(level.registryAccess());
    }

    // ===== network ==========================================================

    public CompoundTag getUpdateTag(HolderLookup.Provider regs) {
        // The update tag sent to clients carries no tile data.
        return new CompoundTag();
    }

}
