package dev.galranex.pipster.fabric.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.api.gas.GasHandler;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.platform.EndpointLookup;
import dev.galranex.pipster.transport.GasApiEndpoint;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiCache;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import team.reborn.energy.api.EnergyStorage;

/**
 * A block's {@link Endpoint}s: Fabric-Transfer items/fluids, the gas lookup
 * (with a fluid storage fallback), and Reborn Energy. The lookup caches live
 * in one struct in the caller's {@link EndpointLookup.CacheSlot}, keyed by
 * block position.
 */
public final class FabricEndpoints implements EndpointLookup {
    @Override
    public boolean hasHandler(ServerLevel level, BlockPos pos, Direction side, ResourceKind kind) {
        return switch (kind) {
            case ITEM -> ItemStorage.SIDED.find(level, pos, side) != null;
            case FLUID -> FluidStorage.SIDED.find(level, pos, side) != null;
            // Gas counts as present when either the gas lookup or any fluid storage answers. This
            // matches find's fallback when no domain is preferred. It ignores a preferred domain,
            // so find can still return null here.
            case GAS -> FabricApis.GAS.find(level, pos, side) != null
                    || FluidStorage.SIDED.find(level, pos, side) != null;
            case ENERGY -> EnergyStorage.SIDED.find(level, pos, side) != null;
        };
    }

    @Override
    public Endpoint find(ServerLevel level, BlockPos pos, Direction side, ResourceKind kind,
                         ResourceDomain preferredGasDomain, EndpointLookup.CacheSlot slot, Runnable onInvalidate) {
        Caches c;
        // A slot caches one position only. A different key, or a value of another type, replaces
        // the whole struct and drops every cache held for the old position.
        if (slot.value instanceof Caches existing && slot.key == pos.asLong()) {
            c = existing;
        } else {
            slot.value = c = new Caches();
            slot.key = pos.asLong();
        }
        return switch (kind) {
            case ITEM -> {
                // Each kind's cache is built on first use and reused by later calls on the same
                // slot and position.
                if (c.item == null) {
                    c.item = BlockApiCache.create(ItemStorage.SIDED, level, pos);
                }
                Storage<ItemVariant> s = c.item.find(side);
                yield s == null ? null : new FabricStorageEndpoint.Items(s);
            }
            case FLUID -> {
                if (c.fluid == null) {
                    c.fluid = BlockApiCache.create(FluidStorage.SIDED, level, pos);
                }
                Storage<FluidVariant> s = c.fluid.find(side);
                yield s == null ? null : new FabricStorageEndpoint.Fluids(s, ResourceDomain.FLUID);
            }
            case GAS -> {
                // A preferred domain restricts the lookup to the gas API (GAS)
                // or the fluid storage (FLUID_GAS); with none, the gas API is
                // asked first and the fluid storage second.
                // With GAS preferred, a missing gas handler skips the fluid branch and ends at the
                // final null. With no preference, it falls through to the fluid storage.
                if (preferredGasDomain == null || preferredGasDomain == ResourceDomain.GAS) {
                    if (c.gas == null) {
                        c.gas = BlockApiCache.create(FabricApis.GAS, level, pos);
                    }
                    GasHandler h = c.gas.find(side);
                    if (h != null) yield new GasApiEndpoint(h);
                }
                if (preferredGasDomain == null || preferredGasDomain == ResourceDomain.FLUID_GAS) {
                    // This shares the fluid cache with the FLUID kind, so one BlockApiCache serves
                    // both.
                    if (c.fluid == null) {
                        c.fluid = BlockApiCache.create(FluidStorage.SIDED, level, pos);
                    }
                    Storage<FluidVariant> s = c.fluid.find(side);
                    // The FLUID_GAS tag makes the endpoint accept and report only fluid keys of
                    // that domain.
                    yield s == null ? null : new FabricStorageEndpoint.Fluids(s, ResourceDomain.FLUID_GAS);
                }
                yield null;
            }
            case ENERGY -> {
                if (c.energy == null) {
                    c.energy = BlockApiCache.create(EnergyStorage.SIDED, level, pos);
                }
                EnergyStorage s = c.energy.find(side);
                yield s == null ? null : new FabricEnergyEndpoint(s);
            }
        };
    }

    /**
     * One struct per slot holds all four lookup caches; each field stays null until its kind is
     * first queried.
     */
    private static final class Caches {
        BlockApiCache<Storage<ItemVariant>, Direction> item;
        BlockApiCache<Storage<FluidVariant>, Direction> fluid;
        BlockApiCache<EnergyStorage, Direction> energy;
        BlockApiCache<GasHandler, Direction> gas;
    }
}
