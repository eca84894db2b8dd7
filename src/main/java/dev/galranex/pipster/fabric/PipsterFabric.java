/*
 * Wires Pipster into Fabric at mod initialization. It installs the Fabric platform into the common
 * code and exposes conduit and tesseract faces to Fabric's item, fluid, energy and gas lookups. It
 * also registers payloads with their server handlers, and forwards server lifecycle, tick,
 * tag-reload and command events to the common code. Each exposed storage is a thin ingress adapter
 * whose callback passes an offer to the block entity's offerIngress along with the face index, so
 * acceptance logic stays in the block entities.
 */
package dev.galranex.pipster.fabric;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.PipsterCommon;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.fabric.transfer.FabricApis;
import dev.galranex.pipster.fabric.transfer.FabricIngress;
import dev.galranex.pipster.network.PortEditPayload;
import dev.galranex.pipster.network.PortEdits;
import dev.galranex.pipster.network.StatePayload;
import dev.galranex.pipster.network.TesseractEditPayload;
import dev.galranex.pipster.network.TesseractEdits;
import dev.galranex.pipster.registry.PipsterBlockEntities;
import dev.galranex.pipster.testcontent.TestContent;
import dev.galranex.pipster.testcontent.TestEnergyBlockEntity;
import dev.galranex.pipster.transport.GasIngress;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;

import team.reborn.energy.api.EnergyStorage;

/** Fabric entrypoint. */
public final class PipsterFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // The platform is installed before registerLookups runs, and registerLookups reads the
        // block entity types through their holders' get().
        PipsterCommon.init(new FabricPlatform());
        registerLookups();
        registerNetworking();
        ServerLifecycleEvents.SERVER_STARTING.register(PipsterCommon::onServerAboutToStart);
        ServerLifecycleEvents.SERVER_STOPPED.register(PipsterCommon::onServerStopped);
        // The started hook also receives the loader name, the same string FabricPlatform reports.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> PipsterCommon.onServerStarted(s, "fabric"));
        ServerTickEvents.START_SERVER_TICK.register(PipsterCommon::onServerTickStart);
        ServerTickEvents.END_SERVER_TICK.register(PipsterCommon::onServerTickEnd);
        net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents.TAGS_LOADED.register(
                (reg, client) -> {
                    // Tag loads on the client side are ignored, so common code only hears about
                    // server-side reloads.
                    if (!client) PipsterCommon.onTagsReloaded();
                });
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register(
                (dispatcher, ctx, env) -> dev.galranex.pipster.PipsterCommands.register(dispatcher));
    }

    private static long capacity(ConduitBlockEntity be, int side) {
        PortSlot p = be.port(side);
        // A face without a port reports zero capacity to the energy adapter.
        return p == null ? 0 : p.buffer().capacity();
    }

    private static void registerLookups() {
        BlockEntityType<ConduitBlockEntity> conduit = PipsterBlockEntities.CONDUIT.get();
        BlockEntityType<TesseractBlockEntity> tesseract = PipsterBlockEntities.TESSERACT.get();

        // A conduit face is exposed only when the conduit carries that kind and the face allows
        // ingress; otherwise the lookup returns null and the neighbour sees no storage.
        // get3DDataValue turns the face into an index from 0 to 5, so EAST, for example, reaches
        // offerIngress as side 5.
        ItemStorage.SIDED.registerForBlockEntity((be, dir) -> exposes(be, dir, ResourceKind.ITEM)
                ? new FabricIngress.Items((k, a, tx, sim) -> be.offerIngress(dir.get3DDataValue(), k, a, tx, sim))
                : null, conduit);
        // Gas conduits are also offered through Fabric fluid storage, so they are reachable both
        // here and through the gas API below.
        FluidStorage.SIDED.registerForBlockEntity((be, dir) -> exposes(be, dir, ResourceKind.FLUID)
                        || exposes(be, dir, ResourceKind.GAS)
                ? new FabricIngress.Fluids((k, a, tx, sim) -> be.offerIngress(dir.get3DDataValue(), k, a, tx, sim))
                : null, conduit);
        // The port buffer's capacity is read when the lookup is made and handed to the energy
        // adapter.
        EnergyStorage.SIDED.registerForBlockEntity((be, dir) -> exposes(be, dir, ResourceKind.ENERGY)
                ? new FabricIngress.Energy((k, a, tx, sim) -> be.offerIngress(dir.get3DDataValue(), k, a, tx, sim),
                        capacity(be, dir.get3DDataValue()))
                : null, conduit);
        FabricApis.GAS.registerForBlockEntity((be, dir) -> exposes(be, dir, ResourceKind.GAS)
                ? new GasIngress((k, a, tx, sim) -> be.offerIngress(dir.get3DDataValue(), k, a, tx, sim))
                : null, conduit);

        // A tesseract handles several kinds, so both the exposure check and offerIngress get the
        // kind explicitly rather than from the block entity.
        ItemStorage.SIDED.registerForBlockEntity((be, dir) -> exposes(be, dir, ResourceKind.ITEM)
                ? new FabricIngress.Items((k, a, tx, sim) -> be.offerIngress(ResourceKind.ITEM, dir.get3DDataValue(), k, a, tx, sim))
                : null, tesseract);
        // The kind comes from each offered key's domain, so one fluid storage carries both fluid
        // and gas keys into the tesseract.
        FluidStorage.SIDED.registerForBlockEntity((be, dir) -> exposes(be, dir, ResourceKind.FLUID)
                        || exposes(be, dir, ResourceKind.GAS)
                ? new FabricIngress.Fluids((k, a, tx, sim) -> be.offerIngress(k.domain().kind(), dir.get3DDataValue(), k, a, tx, sim))
                : null, tesseract);
        // Tesseract energy faces report zero capacity to the adapter.
        EnergyStorage.SIDED.registerForBlockEntity((be, dir) -> exposes(be, dir, ResourceKind.ENERGY)
                ? new FabricIngress.Energy((k, a, tx, sim) -> be.offerIngress(ResourceKind.ENERGY, dir.get3DDataValue(), k, a, tx, sim),
                        0)
                : null, tesseract);
        FabricApis.GAS.registerForBlockEntity((be, dir) -> exposes(be, dir, ResourceKind.GAS)
                ? new GasIngress((k, a, tx, sim) -> be.offerIngress(ResourceKind.GAS, dir.get3DDataValue(), k, a, tx, sim))
                : null, tesseract);

        if (TestContent.ENABLED) {
            EnergyStorage.SIDED.registerForBlockEntity((be, dir) -> testStorage(be), TestContent.ENERGY_BE.get());
            // The gas test block entity is returned as its own gas storage.
            FabricApis.GAS.registerForBlockEntity((be, dir) -> be, TestContent.GAS_BE.get());
        }
    }

    /**
     * A null direction, as in an unsided query, exposes nothing.
     */
    private static boolean exposes(ConduitBlockEntity be, Direction dir, ResourceKind kind) {
        return dir != null && be.kind() == kind && be.exposesIngress(dir.get3DDataValue());
    }

    private static boolean exposes(TesseractBlockEntity be, Direction dir, ResourceKind kind) {
        return dir != null && be.exposesIngress(kind, dir.get3DDataValue());
    }

    private static EnergyStorage testStorage(TestEnergyBlockEntity be) {
        // The adapter is cached on the block entity, so every lookup returns the same
        // SnapshotParticipant and snapshots for one transaction stay on one instance.
        if (be.platformHandle instanceof EnergyStorage s) return s;
        var created = new TestEnergyStorage(be);
        be.platformHandle = created;
        return created;
    }

    /**
     * Snapshot-based (updateSnapshots + onFinalCommit) so an aborted transaction rolls the
     * energy back.
     */
    private static final class TestEnergyStorage
            extends net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant<Long>
            implements EnergyStorage {

        private final TestEnergyBlockEntity be;

        TestEnergyStorage(TestEnergyBlockEntity be) {
            this.be = be;
        }

        @Override
        public long insert(long max, net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext tx) {
            // The amount from be.insert(max, true) is applied to energy here, after
            // updateSnapshots has stored the old value so an abort restores it. When n is zero,
            // nothing is enlisted.
            long n = be.insert(max, true);
            if (n > 0) {
                updateSnapshots(tx);
                be.energy += n;
            }
            return n;
        }

        @Override
        public long extract(long max, net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext tx) {
            // Mirrors insert: take the snapshot first, then subtract the reported amount.
            long n = be.extract(max, true);
            if (n > 0) {
                updateSnapshots(tx);
                be.energy -= n;
            }
            return n;
        }

        @Override
        public boolean supportsInsertion() {
            // Source blocks refuse insertion, so FabricPlatform.testPushEnergy returns zero for
            // them.
            return !be.isSource();
        }

        @Override
        public long getAmount() {
            return be.energy;
        }

        @Override
        public long getCapacity() {
            return TestEnergyBlockEntity.CAPACITY;
        }

        @Override
        protected Long createSnapshot() {
            return be.energy;
        }

        @Override
        protected void readSnapshot(Long snapshot) {
            be.energy = snapshot;
        }

        @Override
        protected void onFinalCommit() {
            // Marks the block entity dirty only after the outermost commit; aborted changes never
            // reach here.
            be.setChanged();
        }
    }

    private static void registerNetworking() {
        // Edit payloads travel from client to server and state payloads from server to client.
        // Each type is registered with its codec before the receivers below use it.
        PayloadTypeRegistry.serverboundPlay().register(PortEditPayload.TYPE, PortEditPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TesseractEditPayload.TYPE, TesseractEditPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StatePayload.TYPE, StatePayload.CODEC);

        // Each handler queues the edit on the server through execute, so PortEdits and
        // TesseractEdits run as server tasks with the sending player.
        ServerPlayNetworking.registerGlobalReceiver(PortEditPayload.TYPE,
                (payload, ctx) -> ctx.player().level().getServer()
                        .execute(() -> PortEdits.handle(ctx.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(TesseractEditPayload.TYPE,
                (payload, ctx) -> ctx.player().level().getServer()
                        .execute(() -> TesseractEdits.handle(ctx.player(), payload)));
        Pipster.LOGGER.debug("Pipster payloads registered");
    }
}
