/*
 * Answers two questions for the transport code: does a block side expose a handler for a resource
 * kind, and which endpoint wraps that handler. hasHandler does a one-off capability query. find
 * keeps BlockCapabilityCache objects in the caller's slot, so repeated lookups at the same
 * position reuse them, and the caller's onInvalidate runs when NeoForge invalidates a capability.
 * Items, fluids and energy map to one capability each. Gas can come from the GasHandler
 * capability, or from a fluid handler treated as the fluid-gas domain.
 */
package dev.galranex.pipster.neoforge.transfer;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.api.gas.GasHandler;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.platform.EndpointLookup;
import dev.galranex.pipster.transport.GasApiEndpoint;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * BlockCapabilityCache-backed {@link EndpointLookup}. The caches live in the caller's
 * {@link EndpointLookup.CacheSlot}, keyed by position; each capability type is cached lazily.
 */
public final class NeoEndpoints implements EndpointLookup {
    /** Sided block capability for {@link GasHandler}; gas handlers found here are wrapped
     *  in a {@link GasApiEndpoint}. */
    public static final BlockCapability<GasHandler, Direction> GAS =
            BlockCapability.createSided(Pipster.id("gas_handler"), GasHandler.class);

    /**
     * Holds one lazily created cache per capability type for a single position; a field stays null
     * until that kind is first asked for there.
     */
    private static final class Caches {
        BlockCapabilityCache<ResourceHandler<ItemResource>, Direction> item;
        BlockCapabilityCache<ResourceHandler<FluidResource>, Direction> fluid;
        BlockCapabilityCache<EnergyHandler, Direction> energy;
        BlockCapabilityCache<GasHandler, Direction> gas;
    }

    @Override
    public boolean hasHandler(ServerLevel level, BlockPos pos, Direction side,
                              ResourceKind kind) {
        return switch (kind) {
            case ITEM -> level.getCapability(Capabilities.Item.BLOCK, pos, side) != null;
            case FLUID -> level.getCapability(Capabilities.Fluid.BLOCK, pos, side) != null;
            // Gas counts as present if either the gas capability or a fluid capability answers,
            // matching the two sources find can serve gas from.
            case GAS -> level.getCapability(GAS, pos, side) != null
                    || level.getCapability(Capabilities.Fluid.BLOCK, pos, side) != null;
            case ENERGY -> level.getCapability(Capabilities.Energy.BLOCK, pos, side) != null;
        };
    }

    @Override
    public Endpoint find(ServerLevel level, BlockPos pos, Direction side, ResourceKind kind,
                         ResourceDomain preferredDomain, EndpointLookup.CacheSlot slot, Runnable onInvalidate) {
        Caches c;
        // The slot is reused only when it already holds Caches for this exact packed position;
        // anything else in it, including caches for another position, is replaced and the old
        // caches are dropped.
        if (slot.value instanceof Caches caches && slot.key == pos.asLong()) {
            c = caches;
        } else {
            c = new Caches();
            slot.value = c;
            slot.key = pos.asLong();
        }
        return switch (kind) {
            case ITEM -> {
                if (c.item == null) {
                    // The validity check always returns true, so invalidation reaches the caller
                    // only through the onInvalidate listener passed here.
                    c.item = BlockCapabilityCache.create(Capabilities.Item.BLOCK, level, pos, side,
                            () -> true, onInvalidate);
                }
                ResourceHandler<ItemResource> h = c.item.getCapability();
                // A side with no handler gives null instead of an endpoint; the other kinds below
                // follow the same rule.
                yield h == null ? null : new NeoResourceEndpoint.Items(h);
            }
            case FLUID -> {
                if (c.fluid == null) {
                    c.fluid = BlockCapabilityCache.create(Capabilities.Fluid.BLOCK, level, pos, side,
                            () -> true, onInvalidate);
                }
                ResourceHandler<FluidResource> h = c.fluid.getCapability();
                yield h == null ? null : new NeoResourceEndpoint.Fluids(h, ResourceDomain.FLUID);
            }
            case GAS -> {
                // With no preferred domain the gas capability wins and the fluid handler is only
                // the fallback. With GAS only the gas capability is tried, with FLUID_GAS only the
                // fluid one, and any other preference yields null.
                if (preferredDomain == null || preferredDomain == ResourceDomain.GAS) {
                    if (c.gas == null) {
                        c.gas = BlockCapabilityCache.create(GAS, level, pos, side,
                                () -> true, onInvalidate);
                    }
                    GasHandler h = c.gas.getCapability();
                    if (h != null) yield new GasApiEndpoint(h);
                }
                if (preferredDomain == null || preferredDomain == ResourceDomain.FLUID_GAS) {
                    if (c.fluid == null) {
                        c.fluid = BlockCapabilityCache.create(Capabilities.Fluid.BLOCK, level, pos, side,
                                () -> true, onInvalidate);
                    }
                    ResourceHandler<FluidResource> h = c.fluid.getCapability();
                    // The fluid cache is shared with the FLUID case, but the endpoint built here
                    // only accepts and reports keys in the FLUID_GAS domain.
                    yield h == null ? null : new NeoResourceEndpoint.Fluids(h, ResourceDomain.FLUID_GAS);
                }
                yield null;
            }
            case ENERGY -> {
                if (c.energy == null) {
                    c.energy = BlockCapabilityCache.create(Capabilities.Energy.BLOCK, level, pos, side,
                            () -> true, onInvalidate);
                }
                EnergyHandler h = c.energy.getCapability();
                yield h == null ? null : new NeoEnergyEndpoint(h);
            }
        };
    }
}
