/*
 * NeoForge constructs this with the mod event bus. The constructor hands a NeoPlatform to
 * PipsterCommon, then registers capability and payload handlers on the mod bus, and permission
 * gathering plus server lifecycle, tick, command and tag-reload hooks on the game bus. Capability
 * registration exposes ingress endpoints on conduit and tesseract faces: each provider first
 * checks that the face exposes ingress for the resource kind, then wraps a callback that forwards
 * offers to the block entity's offerIngress. Fluid and gas ingress both appear through the fluid
 * capability, and gas also has its own gas capability. When test content is enabled, test
 * functions, tests and test acceptor capabilities are added, with the test energy acceptor using a
 * snapshot-journaled handler cached on its block entity.
 */
package dev.galranex.pipster.neoforge;

import dev.galranex.pipster.PipsterCommands;
import dev.galranex.pipster.PipsterCommon;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.resource.FluidUnits;
import dev.galranex.pipster.neoforge.client.PipsterNeoForgeClient;
import dev.galranex.pipster.neoforge.compat.NeoCompat;
import dev.galranex.pipster.neoforge.transfer.NeoEndpoints;
import dev.galranex.pipster.neoforge.transfer.NeoIngress;
import dev.galranex.pipster.network.PortEditPayload;
import dev.galranex.pipster.network.PortEdits;
import dev.galranex.pipster.network.StatePayload;
import dev.galranex.pipster.network.TesseractEditPayload;
import dev.galranex.pipster.network.TesseractEdits;
import dev.galranex.pipster.registry.PipsterBlockEntities;
import dev.galranex.pipster.testcontent.TestContent;
import dev.galranex.pipster.testcontent.TestEnergyBlockEntity;
import dev.galranex.pipster.transport.GasIngress;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * NeoForge entry point. Initializes the shared half with the
 * {@link dev.galranex.pipster.platform.PipsterPlatform} implementation and wires
 * capabilities, payloads, permissions, commands and server lifecycle events.
 */
@Mod("pipster")
public final class PipsterNeoForge {
    public PipsterNeoForge(final IEventBus modBus) {
        // The platform holds the mod bus, so anything the shared code registers through
        // platform.register is attached to this bus.
        final NeoPlatform platform = new NeoPlatform(modBus);
        // Shared initialization runs before any listener below is added.
        PipsterCommon.init(platform);
        if (TestContent.ENABLED) {
            // Test game functions receive the same platform instance and are registered only when
            // test content is enabled.
            PipsterNeoGameTests.registerFunctions(platform);
        }

        // Capability and payload registration are mod-bus events; permission, lifecycle, tick,
        // command and tag events go to NeoForge.EVENT_BUS below.
        modBus.addListener(PipsterNeoForge::registerCapabilities);
        modBus.addListener(PipsterNeoForge::registerPayloads);
        if (TestContent.ENABLED) {
            modBus.addListener(PipsterNeoGameTests::onRegisterTests);
        }

        final IEventBus bus = NeoForge.EVENT_BUS;
        // Declares every Pipster permission node when NeoForge gathers nodes, so that later
        // NeoPermissions.check lookups find a declared node.
        bus.addListener(NeoPermissions::gather);
        bus.addListener((ServerAboutToStartEvent event) -> PipsterCommon.onServerAboutToStart(event.getServer()));
        bus.addListener((ServerStoppedEvent event) -> PipsterCommon.onServerStopped(event.getServer()));
        bus.addListener((ServerStartedEvent event) -> PipsterCommon.onServerStarted(event.getServer(), "neoforge"));
        // The Pre tick event maps to the shared tick start, and Post maps to tick end.
        bus.addListener((ServerTickEvent.Pre event) -> PipsterCommon.onServerTickStart(event.getServer()));
        bus.addListener((ServerTickEvent.Post event) -> PipsterCommon.onServerTickEnd(event.getServer()));

        bus.addListener((RegisterCommandsEvent event) -> PipsterCommands.register(event.getDispatcher()));

        // Retag only on server data reloads.
        bus.addListener((TagsUpdatedEvent event) -> {
            if (NeoCompat.isServerDataLoad(event)) {
                PipsterCommon.onTagsReloaded();
            }
        });
    }

    /** Effective capacity from the port slot's buffer, clamped to int. */
    private static int capacity(final ConduitBlockEntity be, final int dir) {
        // A face with no port slot reports capacity 0.
        final PortSlot slot = be.port(dir);
        // The buffer capacity is a long and is clamped to int: a capacity of 3,000,000,000 becomes
        // 2,147,483,647.
        return slot == null ? 0 : (int) Math.min(Integer.MAX_VALUE, slot.buffer().capacity());
    }

    /** Only directions exposing ingress on a conduit of the matching kind expose anything at all. */
    private static boolean exposes(final ConduitBlockEntity be, final Direction dir, final ResourceKind kind) {
        // A null direction (an unsided query) exposes nothing, and neither does a conduit of
        // another kind. The face index passed on is get3DDataValue, 0 to 5.
        return dir != null && be.kind() == kind && be.exposesIngress(dir.get3DDataValue());
    }

    /** Tesseract: the face is open when it exposes ingress for the kind. */
    private static boolean exposes(final TesseractBlockEntity be, final Direction dir, final ResourceKind kind) {
        // Unlike the conduit overload, there is no single kind check here; the tesseract answers
        // per kind.
        return dir != null && be.exposesIngress(kind, dir.get3DDataValue());
    }

    /**
     * Conduit fluid faces report their buffer capacity converted from droplets to millibuckets,
     * rounded down, and conduit item and energy faces report it unconverted, while tesseract faces
     * pass fixed values.
     */
    private static void registerCapabilities(final RegisterCapabilitiesEvent event) {
        // Both block entity types are resolved with get(), so their registry entries must exist by
        // the time this event fires.
        final var conduitType = PipsterBlockEntities.CONDUIT.get();
        final var tesseractType = PipsterBlockEntities.TESSERACT.get();

        // Ingress push endpoints: one instance per face, bound to that port/tesseract.
        // Item conduit
        event.registerBlockEntity(Capabilities.Item.BLOCK, conduitType,
                (be, dir) -> exposes(be, dir, ResourceKind.ITEM)
                        ? new NeoIngress.Items((k, a, tx, sim) -> be.offerIngress(dir.get3DDataValue(), k, a, tx, sim),
                        capacity(be, dir.get3DDataValue())) : null);
        // Fluid + gas: both surface as fluid capabilities
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, conduitType,
                (be, dir) -> !exposes(be, dir, ResourceKind.FLUID) && !exposes(be, dir, ResourceKind.GAS) ? null
                        : new NeoIngress.Fluids((k, a, tx, sim) -> be.offerIngress(dir.get3DDataValue(), k, a, tx, sim),
                        FluidUnits.dropletsToMbFloor(capacity(be, dir.get3DDataValue()))));
        // Energy conduit
        event.registerBlockEntity(Capabilities.Energy.BLOCK, conduitType,
                (be, dir) -> exposes(be, dir, ResourceKind.ENERGY)
                        ? new NeoIngress.Energy((k, a, tx, sim) -> be.offerIngress(dir.get3DDataValue(), k, a, tx, sim),
                        capacity(be, dir.get3DDataValue())) : null);
        // Gas conduit
        event.registerBlockEntity(NeoEndpoints.GAS, conduitType,
                (be, dir) -> exposes(be, dir, ResourceKind.GAS)
                        ? new GasIngress((k, a, commit, sim) -> be.offerIngress(dir.get3DDataValue(), k, a, commit, sim)) : null);

        // Tesseracts: open on faces that expose ingress for the kind.
        event.registerBlockEntity(Capabilities.Item.BLOCK, tesseractType,
                (be, dir) -> exposes(be, dir, ResourceKind.ITEM)
                        ? new NeoIngress.Items((k, a, tx, sim) -> be.offerIngress(ResourceKind.ITEM, dir.get3DDataValue(), k, a, tx, sim),
                        64L) : null);
        // One fluid handler serves both fluid and gas faces; the kind passed to offerIngress comes
        // from each offered key's domain, so fluid keys and gas keys go to their own ingress. The
        // capacity argument is 0.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, tesseractType,
                (be, dir) -> !exposes(be, dir, ResourceKind.FLUID) && !exposes(be, dir, ResourceKind.GAS) ? null
                        : new NeoIngress.Fluids(
                        (k, a, tx, sim) -> be.offerIngress(k.domain().kind(), dir.get3DDataValue(), k, a, tx, sim),
                        0L));
        // Energy ingress on a tesseract also passes 0 as capacity, while the item handler above
        // passes 64.
        event.registerBlockEntity(Capabilities.Energy.BLOCK, tesseractType,
                (be, dir) -> exposes(be, dir, ResourceKind.ENERGY)
                        ? new NeoIngress.Energy((k, a, tx, sim) -> be.offerIngress(ResourceKind.ENERGY, dir.get3DDataValue(), k, a, tx, sim),
                        0L) : null);
        // Gas offers use the gas handler's commit flag instead of a transaction context.
        event.registerBlockEntity(NeoEndpoints.GAS, tesseractType,
                (be, dir) -> exposes(be, dir, ResourceKind.GAS)
                        ? new GasIngress((k, a, commit, sim) -> be.offerIngress(ResourceKind.GAS, dir.get3DDataValue(), k, a, commit, sim)) : null);

        // Test acceptors exist only when test content is enabled; the gas test block entity is
        // returned as its own handler.
        if (TestContent.ENABLED) {
            // Test energy acceptor: capped handler with transaction-journaled mutation.
            event.registerBlockEntity(Capabilities.Energy.BLOCK, TestContent.ENERGY_BE.get(),
                    (be, dir) -> testEnergy(be));
            // Test gas acceptor: the BE itself is the GasHandler.
            event.registerBlockEntity(NeoEndpoints.GAS, TestContent.GAS_BE.get(), (be, dir) -> be);
        }
    }

    /** The same handle on every access, cached on the block entity. */
    private static EnergyHandler testEnergy(final TestEnergyBlockEntity be) {
        // Any non-energy value in platformHandle is overwritten. Reusing one handler keeps a
        // single snapshot journal for every face and every query.
        if (be.platformHandle instanceof EnergyHandler existing) {
            return existing;
        }
        final TestEnergy handler = new TestEnergy(be);
        be.platformHandle = handler;
        return handler;
    }

    /** Journaled storage over the BE's {@code energy} field. */
    private static final class TestEnergy extends SnapshotJournal<Long>
            implements EnergyHandler {
        private final TestEnergyBlockEntity be;

        TestEnergy(final TestEnergyBlockEntity be) {
            this.be = be;
        }

        @Override
        public long getAmountAsLong() {
            return be.energy;
        }

        /**
         * Reports the block entity's fixed capacity constant, not a per-instance value.
         */
        public long getCapacityAsLong() {
            return TestEnergyBlockEntity.CAPACITY;
        }

        @Override
        public int insert(final int amount, final TransactionContext tx) {
            // The accepted amount comes from the block entity's insert called with true; the field
            // itself is changed here so the change can be journaled.
            final long accepted = be.insert(amount, true);
            if (accepted > 0) {
                // Snapshots must be taken before the field changes; otherwise an aborted
                // transaction would revert to the new value. A zero result takes no snapshot and
                // changes nothing.
                updateSnapshots(tx);
                be.energy += accepted;
            }
            return (int) accepted;
        }

        @Override
        public int extract(final int amount, final TransactionContext tx) {
            // Same pattern as insert: compute the amount, snapshot, then subtract.
            final long extracted = be.extract(amount, true);
            if (extracted > 0) {
                updateSnapshots(tx);
                be.energy -= extracted;
            }
            return (int) extracted;
        }

        @Override
        protected Long createSnapshot() {
            // The snapshot is just the energy value, so reverting restores the stored amount
            // exactly.
            return be.energy;
        }

        @Override
        protected void revertToSnapshot(final Long snapshot) {
            be.energy = snapshot;
        }

        @Override
        protected void onRootCommit(final Long original) {
            be.setChanged(); // dirty only on commit
        }
    }

    private static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // All three payloads are registered under this one registrar version string.
        final PayloadRegistrar r = event.registrar("1");
        // enqueueWork defers the edit onto the main thread instead of running it on the network
        // thread; the cast to ServerPlayer holds because this handler serves server-bound payloads
        // only.
        r.playToServer(PortEditPayload.TYPE, PortEditPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> PortEdits.handle((ServerPlayer) ctx.player(), payload)));
        r.playToServer(TesseractEditPayload.TYPE, TesseractEditPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> TesseractEdits.handle((ServerPlayer) ctx.player(), payload)));
        // Client-bound state updates are likewise deferred to the main thread before reaching the
        // client handler.
        r.playToClient(StatePayload.TYPE, StatePayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> PipsterNeoForgeClient.onState(payload)));
    }
}
