/*
 * Routes endpoint lookups through registered gas providers before the platform's own lookup.
 * register admits a provider only when its API version matches and it serves the gas kind in the
 * gas domain. find asks each provider in registration order and wraps the first GasHandler it
 * returns in a GasApiEndpoint. The shared COMPOSITE lookup calls find first and uses the
 * platform's EndpointLookup when find yields null. The provider list is copy-on-write, so a
 * registration never disturbs a lookup already iterating.
 */
package dev.galranex.pipster.integration;

import dev.galranex.pipster.api.PipsterApi;
import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.api.TransportEndpointProvider;
import dev.galranex.pipster.api.gas.GasHandler;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.platform.EndpointLookup;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.transport.GasApiEndpoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * API v1 dispatcher. Registered providers may only serve gas; every other
 * lookup falls back to the platform's {@link EndpointLookup}.
 */
public final class PipsterEndpointProviders {

    public record Context(ServerLevel level, BlockPos pos, Direction side) {}

    private static final List<TransportEndpointProvider<Context, ?>> PROVIDERS =
        new CopyOnWriteArrayList<>();

    private PipsterEndpointProviders() {}

    public static void register(TransportEndpointProvider<Context, ?> provider) {
        // Rejects a provider whose apiVersion differs from the runtime API_VERSION before its kind
        // or domain is looked at.
        if (provider.apiVersion() != PipsterApi.API_VERSION) throw new IllegalArgumentException(
            "Provider compiled against API " +
                provider.apiVersion() +
                ", runtime API is 1"
        );
        // Both kind and domain must be GAS, so a gas-kind provider in any other domain is refused
        // as well.
        if (
            provider.kind() != ResourceKind.GAS ||
            provider.domain() != ResourceDomain.GAS
        ) throw new IllegalArgumentException(
            "API v1 providers may only serve pipster:gas; use the native loader interfaces for " +
                provider.kind()
        );
        PROVIDERS.add(provider);
    }

    static Endpoint find(
        Context ctx,
        ResourceKind kind,
        ResourceDomain preferred,
        Runnable invalidate
    ) {
        // Skips all providers when none are registered, the kind isn't gas, or a non-null
        // preferred domain other than gas is asked for; a null preferred accepts any domain.
        if (
            PROVIDERS.isEmpty() ||
            kind != ResourceKind.GAS ||
            (preferred != null && preferred != ResourceDomain.GAS)
        ) return null;
        for (TransportEndpointProvider<Context, ?> p : PROVIDERS) {
            // Any result that is not a GasHandler, null included, is ignored and the next provider
            // is asked.
            Object h = p.find(ctx, invalidate);
            if (h instanceof GasHandler g)
                return new GasApiEndpoint(g);
        }
        return null;
    }

    /** Composite lookup: registered providers first, then the platform's lookup. */
    public static EndpointLookup lookup() {
        return COMPOSITE;
    }

    private static final EndpointLookup COMPOSITE =
        new EndpointLookup() {
            @Override
            public boolean hasHandler(
                ServerLevel level,
                BlockPos pos,
                Direction side,
                ResourceKind kind
            ) {
                // Passes a null preferred domain and a no-op invalidate callback; because of the
                // short-circuit the platform is asked only when no provider returns an endpoint.
                return (
                    PipsterEndpointProviders.find(
                        new Context(level, pos, side),
                        kind,
                        null,
                        () -> {}
                    ) !=
                    null ||
                    PipsterPlatform
                        .get()
                        .endpoints()
                        .hasHandler(level, pos, side, kind)
                );
            }

            @Override
            public Endpoint find(
                ServerLevel level,
                BlockPos pos,
                Direction side,
                ResourceKind kind,
                ResourceDomain preferred,
                CacheSlot cache,
                Runnable invalidate
            ) {
                Endpoint e = PipsterEndpointProviders.find(
                    new Context(level, pos, side),
                    kind,
                    preferred,
                    invalidate
                );
                // A provider endpoint wins outright, and the CacheSlot reaches only the platform
                // lookup, never the providers.
                if (e != null) return e;
                return PipsterPlatform
                    .get()
                    .endpoints()
                    .find(level, pos, side, kind, preferred, cache, invalidate);
            }
        };
}
