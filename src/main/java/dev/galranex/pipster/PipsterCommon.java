package dev.galranex.pipster;

import dev.galranex.pipster.api.gas.GasRegistry;
import dev.galranex.pipster.api.gas.GasType;
import dev.galranex.pipster.bench.Benchmark;
import dev.galranex.pipster.integration.PipsterCompat;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.registry.PipsterRegistry;
import dev.galranex.pipster.transport.TransportService;

import java.util.Objects;

import net.minecraft.server.MinecraftServer;

/**
 * Loader-invariant bootstrap. A loader shim installs a platform adapter through
 * {@link #init(PipsterPlatform)} and forwards the server lifecycle hooks here.
 */
public final class PipsterCommon {

    /** Test gas, registered on every loader. */
    public static final GasType TEST_GAS = new GasType(Pipster.MOD_ID + ":test_gas", "u");

    private PipsterCommon() {
    }

    /**
     * Called by loader shims to initialise Pipster with the given platform adapter.
     *
     * @param platform the loader-specific platform adapter
     */
    public static void init(PipsterPlatform platform) {
        // Installed first, so anything the following steps reach through PipsterPlatform.get()
        // sees this adapter.
        PipsterPlatform.Holder.install(platform);
        PipsterRegistry.init(platform);
        // Registered during init, before GasRegistry.freeze() runs at server start.
        GasRegistry.register(TEST_GAS);
        PipsterCompat.init();
        Pipster.LOGGER.info("Pipster {} initialised on {} by {}",
            Objects.requireNonNullElse(Pipster.class.getPackage().getImplementationVersion(), "dev"),
            platform.loaderName(), Pipster.AUTHOR);
    }

    /** Call from the server-starting lifecycle hook on every loader. */
    public static void onServerAboutToStart(MinecraftServer server) {
        // The gas set is frozen before the transport service starts, so gases must be registered
        // during init.
        GasRegistry.freeze();
        TransportService.onServerStarting(server);
    }

    /** Call from the server-started lifecycle hook on every loader. */
    public static void onServerStarted(MinecraftServer server, String loader) {
        // The probe may halt the server, so it runs before the benchmark hook.
        BootProbe.onServerStarted(server, loader);
        Benchmark.onServerStarted(server);
    }

    /** Call from the server-stopped lifecycle hook on every loader. */
    public static void onServerStopped(MinecraftServer server) {
        TransportService.onServerStopped(server);
    }

    /** Call from the server tick-start hook on every loader. */
    public static void onServerTickStart(MinecraftServer server) {
        // Benchmark starts before service work and ends after it, so its tick window encloses the
        // service time.
        Benchmark.onTickStart();
        TransportService service = TransportService.get();
        // Null outside a running server. Ticks then skip service work and timing.
        if (service != null) {
            // Only service work is timed. Tick start and tick end both add to the same counter.
            long t0 = System.nanoTime();
            service.onTickStart();
            service.recordServiceNanos(System.nanoTime() - t0);
        }
    }

    /** Call from the server tick-end hook on every loader. */
    public static void onServerTickEnd(MinecraftServer server) {
        TransportService service = TransportService.get();
        if (service != null) {
            long t0 = System.nanoTime();
            service.onTickEnd();
            service.recordServiceNanos(System.nanoTime() - t0);
        }
        Benchmark.onTickEnd();
    }

    /** Notify the transport service after a tag reload. */
    public static void onTagsReloaded() {
        TransportService service = TransportService.get();
        if (service != null) {
            service.onTagsReloaded();
        }
    }
}
