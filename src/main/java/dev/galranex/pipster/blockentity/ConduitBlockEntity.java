package dev.galranex.pipster.blockentity;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.graph.PipeNode;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.platform.EndpointLookup;
import dev.galranex.pipster.transport.LevelTransport;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A pipe segment: persisted config + buffers per side, and the runtime hookup to the current PipeGraph. */
public class ConduitBlockEntity extends BlockEntity {

    /**
     * Written in every save and in the stored-contents tag. A larger value on load only warns.
     */
    public static final int SCHEMA = 1;

    /** Per-side state that only exists while something is configured there. */
    public static final class SideData {
        public final PortConfig config = new PortConfig();
        public final ResourceBuffer buffer = new ResourceBuffer(0);
        public final ListeningContainer cards = new ListeningContainer(PortMenu.CARD_SLOTS);   // slot 0 filter, slot 1 rules

        /** No stored state on this side — safe to drop the record. */
        boolean isDefaultAndEmpty() {
            // True only when every field matches a freshly created record: INSERT mode, no rules,
            // zero priority, rate limit and reserve, no cards and an empty buffer.
            return buffer.isEmpty() && cards.isEmpty() && config.mode() == dev.galranex.pipster.api.PortMode.INSERT
                    && config.filter().rules().isEmpty() && config.priority() == 0
                    && config.rateLimit() == 0 && config.reserve() == 0;
        }
    }

    /**
     * All per-side arrays are indexed by Direction.get3DDataValue(), 0..5.
     */
    private final SideData[] sides = new SideData[6];
    private final PortSlot[] ports = new PortSlot[6];
    private final EndpointLookup.CacheSlot[] caches = new EndpointLookup.CacheSlot[6];
    private PipeNode node;
    /** True while swapping tiers — block removal must not drop cards mid-swap. */
    private boolean upgrading;
    /** Per-side: a machine handler sits behind this arm. */
    private final boolean[] handlerPresent = new boolean[6];
    /** Bit set = arm permanently off via wrench. */
    private int disabledArms;
    /** Arms whose segments the last refresh separated across a foreign claim;
     *  the graph gets disabledArms | claimBlockedArms so this never persists as disabled. */
    private int claimBlockedArms;
    private java.util.UUID owner;

    public ConduitBlockEntity(BlockPos pos, BlockState state) {
        super(dev.galranex.pipster.registry.PipsterBlockEntities.CONDUIT.get(), pos, state);
    }

    public dev.galranex.pipster.block.ConduitBlock block() {
        return (dev.galranex.pipster.block.ConduitBlock) getBlockState().getBlock();
    }

    public dev.galranex.pipster.api.ResourceKind kind() {
        return block().kind();
    }

    public dev.galranex.pipster.core.tier.Tier tier() {
        return block().tier();
    }

    public java.util.UUID owner() {
        return owner;
    }

    public void setOwner(java.util.UUID owner) {
        this.owner = owner;
        setChanged();
    }

    public int disabledArms() {
        return disabledArms;
    }

    public boolean armAllowed(Direction d) {
        // Bit n of disabledArms is the face with get3DDataValue() == n.
        return (disabledArms & (1 << d.get3DDataValue())) == 0;
    }

    /** The arm mask to push to the graph: wrench-disabled + claim-blocked arms cleared. */
    public int armMask() {
        // The & 63 keeps only the six face bits, because ~ also sets every higher bit. Example:
        // disabled 0b000001 and claim-blocked 0b000100 give ~0b000101 & 63 = 0b111010 (58).
        return ~(disabledArms | claimBlockedArms) & 63;
    }

    public PipeNode node() {
        return node;
    }

    public void attach(PipeNode node) {
        this.node = node;
    }

    public PortSlot port(int side) {
        return ports[side];
    }

    public boolean handlerPresent(int side) {
        return handlerPresent[side];
    }

    public SideData side(int side) {
        return sides[side];
    }

    /** Gets or creates the side's data — creation wires the buffer's setChanged listener. */
    public SideData sideOrCreate(int side) {
        if (sides[side] == null) {
            SideData sd = new SideData();
            // Buffer changes mark the entity dirty so they are saved.
            sd.buffer.setChangeListener(this::setChanged);
            // The side index is captured so card changes update only this side's config and port.
            sd.cards.onChange = () -> onCardsChanged(side);
            sides[side] = sd;
        }
        return sides[side];
    }

    public EndpointLookup.CacheSlot cache(int side) {
        if (caches[side] == null) {
            caches[side] = new EndpointLookup.CacheSlot();
        }
        return caches[side];
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    private LevelTransport transport() {
        // Null on the client and in any non-server level. Callers skip transport work then.
        return level instanceof net.minecraft.server.level.ServerLevel sl
                ? dev.galranex.pipster.transport.TransportService.forLevel(sl) : null;
    }

    // ---- lifecycle -----------------------------------------------------------

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        LevelTransport t = transport();
        // transport() is null off the server, so only server-side entities register.
        if (t != null) t.register(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        LevelTransport t = transport();
        if (t != null) t.unregister(this);
        // Only runtime links are cleared. Side records stay, so a later save or clearRemoved still
        // has them.
        node = null;
        for (int i = 0; i < 6; i++) {
            ports[i] = null;
            if (caches[i] != null) caches[i].value = null;
        }
    }

    public void onNeighborChanged(BlockPos from) {
        LevelTransport t = transport();
        if (t != null) t.queueRefresh(this);
    }

    public void onBlockRemoved() {
        // During an upgrade the cards were already cleared and travel in the saved data.
        if (upgrading || level == null || level.isClientSide()) return;
        // Drop first, then clear, so the cards neither stay in the container nor get saved after
        // the drop.
        for (SideData sd : sides) if (sd != null) net.minecraft.world.Containers.dropContents(level, worldPosition, sd.cards);
        for (SideData sd : sides) if (sd != null) sd.cards.clearContent();
    }

    // ---- refresh (invalidation handler) ----------------------------------------

    /** Rescan the six faces, materialize ports, push arm-mask changes, set handler booleans. */
    public void refresh(LevelTransport t) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl) || isRemoved() || node == null) return;
        var kind = kind();
        int prev = ConduitBlock.mask(getBlockState());
        int mask = prev;
        int claimMask = 0;   // arms the pipe graph separates across an active foreign claim
        int claimSides = 0;  // sides whose neighbouring segment has a different owner
        for (var dir : Direction.values()) {
            int s = dir.get3DDataValue();
            BlockPos np = worldPosition.relative(dir);
            if (!sl.isLoaded(np)) continue; // never trigger chunk loads
            boolean allowed = armAllowed(dir);
            var ns = sl.getBlockState(np);
            boolean pipeNeighbor = ns.getBlock() instanceof dev.galranex.pipster.block.ConduitBlock cb
                    && cb.kind() == kind;

            boolean pipeConnected = false;
            if (pipeNeighbor && sl.getBlockEntity(np) instanceof ConduitBlockEntity nbe) {
                // Recorded whether or not a claim integration is active. It only decides whether
                // claim-change watching is needed.
                if (!java.util.Objects.equals(owner, nbe.owner())) claimSides |= 1 << s;
                boolean separated = claimSeparates(sl, nbe, np);
                if (separated) claimMask |= 1 << s;
                pipeConnected = allowed && nbe.armAllowed(dir.getOpposite()) && !separated;
            }
            // Only non-pipe neighbours on an allowed arm are probed for a handler. Same-kind pipes
            // never count as handlers.
            boolean handler = !pipeNeighbor && allowed
                    && dev.galranex.pipster.integration.PipsterEndpointProviders.lookup()
                            .hasHandler(sl, np, dir.getOpposite(), kind);
            handlerPresent[s] = handler;

            // a port stays while a handler is there or its buffer still holds something
            SideData sd = sides[s];
            // Only a port with no handler and an empty buffer is removed. removePort may then also
            // drop the side record.
            boolean keep = handler || (sd != null && !sd.buffer.isEmpty());
            if (keep) ensurePort(t, s, sl.getBlockEntity(np) instanceof TesseractBlockEntity);
            else removePort(t, s);

            // A handler alone shows no arm. The side needs a record whose mode is not DISABLED.
            boolean arm = pipeConnected || (handler && sides[s] != null
                    && sides[s].config.mode() != dev.galranex.pipster.api.PortMode.DISABLED);
            if (arm) mask |= 1 << s; else mask &= ~(1 << s);
        }
        // Register for claim changes only while a claim is active somewhere — dormant otherwise.
        t.watchClaims(this, claimSides != 0 && dev.galranex.pipster.integration.ClaimGuard.active());

        // The graph is only told when the set of claim-blocked arms differs from the last refresh.
        if (claimMask != claimBlockedArms) {
            claimBlockedArms = claimMask;
            t.graph(kind).setArmMask(node.pos, armMask());
        }
        if (mask != prev) {
            // UPDATE_CLIENTS sends the new arm state to clients without neighbour updates.
            level.setBlock(worldPosition, ConduitBlock.withMask(getBlockState(), mask), Block.UPDATE_CLIENTS);
        }
    }

    private void ensurePort(LevelTransport t, int side, boolean facesTesseract) {
        SideData sd = sideOrCreate(side);
        PortSlot p = ports[side];
        // A port is rebuilt when it is missing or still bound to an older node, as happens after
        // reattaching to a new graph.
        if (p == null || p.node() != node) {
            // The group is the packed position of the block this port faces. Example: at
            // (10,64,5), a side with offset (0,1,0) packs (10,65,5).
            long group = dev.galranex.pipster.core.graph.PosPacking.pack(
                    worldPosition.getX() + dev.galranex.pipster.core.graph.Dir.dx(side),
                    worldPosition.getY() + dev.galranex.pipster.core.graph.Dir.dy(side),
                    worldPosition.getZ() + dev.galranex.pipster.core.graph.Dir.dz(side));
            p = new PortSlot(node, side, kind(), sd.config, sd.buffer, group);
            ports[side] = p;
            // Card tiers are applied to the shared config before the graph and scheduler see the
            // new port.
            applyCards(side);
            t.graph(kind()).setPort(node.pos, side, p);
            t.scheduler(kind()).portChanged(p);
        }
        if (p.facesTesseract() != facesTesseract) {
            p.setFacesTesseract(facesTesseract);
            t.scheduler(kind()).portChanged(p);
        }
        // Re-read on every refresh, so redstone changes reach the port through onNeighborChanged.
        p.setPowered(level.hasNeighborSignal(worldPosition));
    }

    private void removePort(LevelTransport t, int side) {
        if (ports[side] == null) return;
        t.graph(kind()).setPort(node.pos, side, null);
        ports[side] = null;
        if (caches[side] != null) caches[side].value = null;
        // Dropped only when nothing differs from a fresh SideData, so unused sides are neither
        // saved nor kept.
        if (sides[side] != null && sides[side].isDefaultAndEmpty()) sides[side] = null;
    }

    /** Drops the cached ports after attaching to a graph and queues a refresh to rebuild them. */
    public void onAttached(LevelTransport t) {
        // Ports are cleared without touching the graph, so the queued refresh rebuilds every kept
        // port against the new node.
        for (int side = 0; side < 6; side++) ports[side] = null;
        t.queueRefresh(this);
    }

    // ---- configuration hooks (from the menu / screen) ---------------------------

    private void onCardsChanged(int side) {
        applyCards(side);
        setChanged();
        LevelTransport t = transport();
        if (t != null && ports[side] != null) {
            t.scheduler(kind()).portChanged(ports[side]);
        }
    }

    private void applyCards(int side) {
        SideData sd = sides[side];
        if (sd == null) return;
        net.minecraft.world.item.ItemStack f = sd.cards.getItem(0);
        sd.config.setInstalledFilterCard(f.getItem() instanceof dev.galranex.pipster.item.FilterCardItem fc
                ? fc.tier() : dev.galranex.pipster.core.filter.CardTier.NONE);
        sd.config.setRuleCardInstalled(sd.cards.getItem(1).getItem() instanceof dev.galranex.pipster.item.RuleCardItem);
    }

    /** Config changed outside card insertion (mode / rules) — notify the scheduler, refresh, invalidate capabilities. */
    public void onConfigChanged(int side) {
        setChanged();
        LevelTransport t = transport();
        if (t != null) {
            if (ports[side] != null) t.scheduler(kind()).portChanged(ports[side]);
            t.queueRefresh(this);
            dev.galranex.pipster.platform.PipsterPlatform.get().invalidateCapabilities(level, worldPosition);
        }
    }

    /** With a claim integration active and differing, non-team owners: must these two segments stay
     *  un-merged? True when either owner's claim check denies the connection to the other segment. */
    private boolean claimSeparates(
            net.minecraft.server.level.ServerLevel sl, ConduitBlockEntity other, BlockPos otherPos) {
        // False for same owner, same team or no claim integration. The denial check runs in both
        // directions.
        if (!dev.galranex.pipster.integration.ClaimGuard.active()
                || java.util.Objects.equals(owner, other.owner())
                || dev.galranex.pipster.core.tesseract.Teams.same(owner, other.owner())) return false;
        return dev.galranex.pipster.integration.ClaimGuard.denies(sl, owner, worldPosition, otherPos)
                || dev.galranex.pipster.integration.ClaimGuard.denies(sl, other.owner(), otherPos, worldPosition);
    }

    /** Wrench: toggle the arm on this side and queue refreshes for this pipe and a neighbouring pipe. */
    public void toggleArm(int side) {
        // XOR flips just this side's bit. The mask is saved, so the arm stays off across reloads.
        disabledArms ^= 1 << side;
        setChanged();
        LevelTransport t = transport();
        if (t != null) {
            // The graph gets the new mask at once. The refreshes then update ports and the drawn
            // arms on both pipes.
            t.graph(kind()).setArmMask(node.pos, armMask());
            t.queueRefresh(this);
            BlockPos np = worldPosition.relative(Direction.from3DDataValue(side));
            if (level.getBlockEntity(np) instanceof ConduitBlockEntity other) t.queueRefresh(other);
        }
    }

    /** Wrench handling of a pipe-to-pipe connection. With the own arm visible, disables it if it is on
     *  and returns 1. Otherwise re-enables a disabled arm on this side and/or the matching arm of a
     *  neighbouring pipe of the same kind and returns 2; returns 0 when neither arm is disabled. */
    public int wrenchArm(int side, boolean armVisible) {
        Direction dir = Direction.from3DDataValue(side);
        if (armVisible) {
            // Returns 1 even when the own arm is already disabled, so nothing else acts on this
            // click.
            if (armAllowed(dir)) toggleArm(side);   // only own on → sever; a disabled own arm = no connection
            return 1;
        }
        ConduitBlockEntity other = level != null
                && level.getBlockEntity(worldPosition.relative(dir)) instanceof ConduitBlockEntity o
                && o.kind() == kind() ? o : null;
        boolean own = !armAllowed(dir);
        boolean theirs = other != null && !other.armAllowed(dir.getOpposite());
        if (!own && !theirs) return 0;   // nothing disabled on either side → let vanilla act
        // Either or both arms may be re-enabled in one click.
        if (own) toggleArm(side);
        if (theirs) other.toggleArm(dir.getOpposite().get3DDataValue());
        return 2;
    }

    // ---- transport runtime access -----------------------------------------------

    /** Transport input: route an offer into the graph as ingress. Refuses a missing port, a port
     *  facing a Tesseract and a key of another kind; kinds other than ENERGY are refused unless the
     *  foreign-push config opt-in is set. */
    public long offerIngress(int side, dev.galranex.pipster.core.resource.ResourceKey key, long amount,
                             dev.galranex.pipster.core.tx.Tx tx, boolean simulate) {
        PortSlot p = ports[side];
        LevelTransport t = transport();
        if (p == null || t == null || p.facesTesseract()) return 0;
        if (key.domain().kind() != kind()) return 0;   // matching kind only
        // Energy is always accepted. Other kinds need the foreign-push config flag.
        if (kind() != dev.galranex.pipster.api.ResourceKind.ENERGY
                && !dev.galranex.pipster.config.PipsterConfig.get().acceptForeignPush) return 0;
        return t.scheduler(kind()).offerIngress(p, key, amount, tx, simulate);
    }

    /** Whether this face exposes ingress: a port not facing a Tesseract, in an extract-capable mode. */
    public boolean exposesIngress(int side) {
        PortSlot p = ports[side];
        return p != null && !p.facesTesseract() && p.config().mode().extracts();
    }

    /** Swaps this pipe for another tier of the same kind, keeping arms, waterlogging and all saved data. */
    public boolean upgradeTo(ConduitBlock target) {
        // Cross-kind swaps are refused, so ports, buffers and keys always match the pipe kind.
        if (level == null || level.isClientSide() || target.kind() != kind()) return false;
        HolderLookup.Provider regs = level.registryAccess();
        // Saved before setBlock, because the new block entity replaces this one and starts empty.
        CompoundTag data = saveWithoutMetadata(regs);
        BlockState newState = target.defaultBlockState();
        for (Map.Entry<Direction, BooleanProperty> e : ConduitBlock.ARMS.entrySet()) {
            newState = newState.setValue(e.getValue(), getBlockState().getValue(e.getValue()));
        }
        newState = newState.setValue(ConduitBlock.WATERLOGGED, getBlockState().getValue(ConduitBlock.WATERLOGGED));
        // This is set before setBlock so that onBlockRemoved, run through preRemoveSideEffects,
        // skips dropping cards.
        upgrading = true;
        // cards travel in the saved data, so the old block must not drop them
        for (SideData sd : sides) if (sd != null) sd.cards.clearContent();
        level.setBlock(worldPosition, newState, Block.UPDATE_ALL);
        if (level.getBlockEntity(worldPosition) instanceof ConduitBlockEntity nbe) {
            // Restores disabled arms, owner and the side records, including buffers and cards,
            // into the new entity. Arm and waterlogging state came with newState.
            nbe.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, regs, data));
            nbe.setChanged();
            LevelTransport t = nbe.transport();
            if (t != null) t.reattach(nbe);
            return true;
        }
        Pipster.LOGGER.error("Upgrade at {} lost its block entity; data kept in log: {}", worldPosition, data);
        return false;
    }

    // ---- persistence / sync --------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("schema_version", SCHEMA);
        // Written only when non-zero. Loading defaults a missing key to 0.
        if (disabledArms != 0) out.putInt("disabled", disabledArms);
        if (owner != null) out.store("owner", net.minecraft.core.UUIDUtil.CODEC, owner);
        writeSides(out, true); // disk form: config + buffers + cards
    }

    /** @param full true = disk form (config + buffer + cards); false = removeComponentsFromTag
     *  form (config only). */
    private void writeSides(ValueOutput out, boolean full) {
        ValueOutput.ValueOutputList list = out.childrenList("sides");
        for (int side = 0; side < 6; side++) {
            SideData sd = sides[side];
            if (sd == null) continue;
            ValueOutput st = list.addChild();
            st.putInt("side", side);
            // The config is always written. Buffers and cards appear only in the disk form.
            st.store("cfg", net.minecraft.nbt.CompoundTag.CODEC, PortConfigNbt.write(sd.config));
            if (full && !sd.buffer.isEmpty()) dev.galranex.pipster.resource.ResourceKeys.writeBuffer(sd.buffer, st.childrenList("buf"));
            if (full && !sd.cards.isEmpty()) {
                net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items =
                        net.minecraft.core.NonNullList.withSize(PortMenu.CARD_SLOTS, net.minecraft.world.item.ItemStack.EMPTY);
                for (int i = 0; i < PortMenu.CARD_SLOTS; i++) items.set(i, sd.cards.getItem(i));
                net.minecraft.world.ContainerHelper.saveAllItems(st.child("cards"), items);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        int schema = in.getIntOr("schema_version", 0);
        // A newer schema is still loaded as far as the known keys go. It only logs a warning.
        if (schema > SCHEMA) {
            dev.galranex.pipster.Pipster.LOGGER.warn(
                    "Conduit at {} saved with newer schema {} (supported {})", worldPosition, schema, SCHEMA);
        }
        // Stored bits beyond the six faces are dropped.
        disabledArms = in.getIntOr("disabled", 0) & 63;
        owner = in.read("owner", net.minecraft.core.UUIDUtil.CODEC).orElse(null);
        for (ValueInput st : in.childrenListOrEmpty("sides")) {
            int side = st.getIntOr("side", -1);
            // Records without a side, or with a side outside 0..5, are skipped.
            if (side < 0 || side > 5) continue;
            SideData sd = sideOrCreate(side);
            // A missing cfg is read from an empty tag.
            PortConfigNbt.read(sd.config, st.read("cfg", net.minecraft.nbt.CompoundTag.CODEC).orElseGet(net.minecraft.nbt.CompoundTag::new));
            sd.buffer.load(dev.galranex.pipster.resource.ResourceKeys.readBuffer(st.childrenListOrEmpty("buf")));
            var cardsIn = st.child("cards");
            if (cardsIn.isPresent()) {
                net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items =
                        net.minecraft.core.NonNullList.withSize(PortMenu.CARD_SLOTS, net.minecraft.world.item.ItemStack.EMPTY);
                net.minecraft.world.ContainerHelper.loadAllItems(cardsIn.get(), items);
                // setItem fires the container callback, which applies cards and marks the entity
                // changed.
                for (int i = 0; i < PortMenu.CARD_SLOTS; i++) sd.cards.setItem(i, items.get(i));
            }
            applyCards(side);
        }
    }

    @Override
    public void removeComponentsFromTag(net.minecraft.world.level.storage.ValueOutput out) {
        // The full side records are replaced by the config-only form written below. Buffers and
        // cards leave with the item only through StoredContents.
        out.discard("sides");          // drop the full side records
        out.discard("owner");          // ownership is a world-presence field, not an item component
        writeSides(out, false);        // …but the config-only side records ride along
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        super.preRemoveSideEffects(pos, state);
        onBlockRemoved();               // drops the installed cards
    }

    public dev.galranex.pipster.registry.PipsterComponents.StoredContents storedContentsComponent() {
        if (level == null) return null;
        net.minecraft.nbt.CompoundTag t = storedContents(level.registryAccess());
        return t == null ? null : new dev.galranex.pipster.registry.PipsterComponents.StoredContents(t);
    }

    private net.minecraft.nbt.CompoundTag storedContents(net.minecraft.core.HolderLookup.Provider regs) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (int side = 0; side < 6; side++) {
            SideData sd = sides[side];
            // Only sides with buffered contents are written. With none, the method returns null
            // and the item gets no component.
            if (sd == null || sd.buffer.isEmpty()) continue;
            net.minecraft.nbt.CompoundTag st = new net.minecraft.nbt.CompoundTag();
            st.putInt("side", side);
            st.put("buf", dev.galranex.pipster.resource.ResourceKeys.writeBuffer(sd.buffer, regs));
            list.add(st);
        }
        if (list.isEmpty()) return null;
        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        t.putInt("schema_version", SCHEMA);
        t.put("sides", list);
        return t;
    }

    @Override
    protected void applyImplicitComponents(net.minecraft.core.component.DataComponentGetter input) {
        super.applyImplicitComponents(input);
        // Merges buffers stored on the placed item into the side buffers.
        dev.galranex.pipster.registry.PipsterComponents.StoredContents sc =
                input.get(dev.galranex.pipster.registry.PipsterComponents.STORED_CONTENTS.get());
        // Without a level no registries are available, so nothing is merged.
        if (sc == null || level == null) return;
        net.minecraft.nbt.ListTag list = sc.data().getListOrEmpty("sides");
        for (int k = 0; k < list.size(); k++) {
            net.minecraft.nbt.CompoundTag st = list.getCompoundOrEmpty(k);
            int side = st.getIntOr("side", -1);
            if (side < 0 || side > 5) continue;
            SideData sd = sideOrCreate(side);
            java.util.List<dev.galranex.pipster.core.buffer.ResourceBuffer.Entry> merged =
                    new java.util.ArrayList<>(sd.buffer.entries());
            merged.addAll(dev.galranex.pipster.resource.ResourceKeys.readBuffer(st.getListOrEmpty("buf"), level.registryAccess()));
            sd.buffer.load(merged);
        }
        LevelTransport t = transport();
        // Queued so ports are created for the sides that now hold contents.
        if (t != null) t.queueRefresh(this);
    }

    // ---- client sync (arm mask for the model) ---------------------

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider regs) {
        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        // The client only needs the disabled mask. Config and buffers are not sent.
        t.putInt("disabled", disabledArms);
        return t;
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    /** Total buffered units across sides. */
    public long bufferedTotal() {
        long t = 0;
        // Summed as long, so large per-side totals do not overflow int.
        for (SideData sd : sides) if (sd != null) t += sd.buffer.total();
        return t;
    }
}
