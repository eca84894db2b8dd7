/*
 * Holds the single per-server transport runtime. A static instance is created when the server
 * starts and cleared when that same server stops, and the static lookups return null when no
 * instance matches a level's server. Each tick, onTickStart stamps the server tick count onto the
 * ledger, every known level transport and any channel service. onTickEnd then services each level
 * under its own per-dimension budget, which draws on one server-wide budget, services channels
 * against that server budget and records the tick's service time into a rolling ring. Channel
 * state is loaded from saved data only on first access.
 */
package dev.galranex.pipster.transport;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.config.PipsterConfig;
import dev.galranex.pipster.core.budget.BudgetLedger;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.tesseract.ChannelRegistry;
import dev.galranex.pipster.core.tesseract.ChannelService;
import dev.galranex.pipster.core.transfer.TransferEngine;
import dev.galranex.pipster.core.transfer.TransferListener;
import dev.galranex.pipster.core.transfer.TransportPolicy;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.resource.McIntrospector;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Per-server runtime root. Owns the shared {@link BudgetLedger}, the
 * transfer engine, the introspector, and every {@link LevelTransport}.
 */
public final class TransportService {

    /**
     * Replaced on every server start and cleared only by a stop of the same server, so a stop
     * event for another server leaves it in place.
     */
    private static TransportService instance;

    private final MinecraftServer server;
    private final BudgetLedger ledger = new BudgetLedger();
    private final TransferEngine engine;
    private final McIntrospector introspector;
    private final TransportPolicy policy;
    /**
     * Insertion order keeps ticking in the order forLevel first saw each dimension.
     */
    private final Map<ResourceKey<Level>, LevelTransport> levels = new LinkedHashMap<>();
    /** Channels are world-scoped (server saved data) and loaded lazily. */
    private ChannelRegistry channels;
    private ChannelService channelService;
    private final Map<String, Long> anomalyLogTick = new IdentityHashMap<>();

    private TransportService(MinecraftServer server) {
        this.server = server;
        this.introspector = new McIntrospector(server.registryAccess());
        PipsterConfig cfg = PipsterConfig.get();
        PipsterPlatform platform = PipsterPlatform.get();
        // quarantineTicks is read from the config object fetched at construction, while the
        // extraction check defers to the platform on every call.
        this.policy = new TransportPolicy() {
            @Override public boolean allowsActiveExtraction(ResourceDomain domain) {
                return platform.allowsActiveExtraction(domain);
            }
            @Override public int quarantineTicks() { return cfg.quarantineTicks; }
        };
        this.engine = new TransferEngine(ledger, platform.txProvider());
        this.engine.setListener(new TransferListener() {
            // Logs at most 20 anomalies until onTickStart resets the counter; any further ones in
            // that span are not logged.
            @Override public void onAnomaly(Object where, String reason) {
                if (anomaliesLogged < 20) {
                    anomaliesLogged++;
                    Pipster.LOGGER.warn("Pipster quarantined a {} handler: {}", where, reason);
                }
            }
        });
    }

    private void ensureChannels() {
        if (channels == null) {
            channels = ChannelSavedData.load(server);
            channels.setAdminLog((admin, action, ch) ->
                Pipster.LOGGER.info("[Pipster admin] {} performed '{}' on channel {} ('{}', owner {})",
                    admin, action, ch.id(), ch.name(), ch.owner()));
            this.channelService = new ChannelService(channels, engine, new McChannelPlatform(this),
                introspector, policy);
            // A service created mid-tick is given the current tick at once instead of waiting for
            // the next onTickStart.
            channelService.beginTick(tick);
        }
    }

    public static void onServerStarting(MinecraftServer server) {
        dev.galranex.pipster.config.PipsterConfig.load(server.getServerDirectory().resolve("config"));
        instance = new TransportService(server);
        Pipster.LOGGER.info("Pipster transport service started ({})", PipsterPlatform.get().loaderName());
    }

    public static void onServerStopped(MinecraftServer server) {
        if (instance != null && instance.server == server) instance = null;
    }

    public static TransportService get() { return instance; }

    /**
     * Returns null before start, after stop or for a level of another server; otherwise creates
     * one LevelTransport per dimension key on first request.
     */
    public static LevelTransport forLevel(ServerLevel level) {
        TransportService s = instance;
        if (s == null || s.server != level.getServer()) return null;
        return s.levels.computeIfAbsent(level.dimension(), k -> new LevelTransport(s, level));
    }

    public MinecraftServer server() { return server; }
    public TransferEngine engine() { return engine; }
    public McIntrospector introspector() { return introspector; }
    public TransportPolicy policy() { return policy; }
    /**
     * Both channel accessors trigger the lazy load, so saved channel data is read only once
     * something asks for it.
     */
    public ChannelRegistry channels() { ensureChannels(); return channels; }
    public ChannelService channelService() { ensureChannels(); return channelService; }
    public long tick() { return tick; }

    /** Channel ids are random UUIDs. */
    public UUID newChannelId() { return UUID.randomUUID(); }

    private long tick;
    private int anomaliesLogged;

    public void onTickStart() {
        // Read once here, so tick(), onTickEnd and every component stepped below see the same
        // value for the whole tick.
        tick = server.getTickCount();
        ledger.beginTick(tick);
        for (LevelTransport lt : levels.values()) lt.beginTick(tick);
        if (channelService != null) channelService.beginTick(tick);
        // For example, ticks 6000 and 12000 give remainder 0 and re-allow 20 more warnings.
        if (tick % 6000L == 0L) anomaliesLogged = 0;  // re-arm periodically
    }

    public void onTickEnd() {
        PipsterConfig cfg = PipsterConfig.get();
        // Each dimension budget draws from the shared server-wide budget.
        WorkBudget serverBudget = new WorkBudget(cfg.endpointAttemptsServer, cfg.slotVisitsServer, null);
        // Dimensions earlier in the map's order draw on the shared server budget before later
        // ones.
        for (LevelTransport lt : levels.values()) {
            WorkBudget dim = new WorkBudget(cfg.endpointAttemptsPerDimension,
                cfg.slotVisitsPerDimension, serverBudget);
            lt.serviceTick(tick, dim);
        }
        // Skipped until channels have been accessed, and run after every dimension has drawn on
        // the server budget.
        if (channelService != null) channelService.serviceTick(tick, serverBudget);
        // Stores this tick's total nanoseconds, wraps the position modulo 100 and zeroes the
        // accumulator so later recordings count toward the next tick.
        serviceRing[serviceRingPos] = serviceThisTick;
        serviceRingPos = (serviceRingPos + 1) % serviceRing.length;
        serviceThisTick = 0;
    }

    // ---- service-time telemetry (rolling ~5s window) ----

    private final long[] serviceRing = new long[100];
    private int serviceRingPos;
    private long serviceThisTick;

    public void recordServiceNanos(long nanos) {
        serviceThisTick += nanos;
        dev.galranex.pipster.bench.Benchmark.recordService(nanos);
    }

    /**
     * Divides by all 100 slots even before 100 ticks have run, so early averages include empty
     * slots; a sum of 50,000,000 ns gives 0.5 ms.
     */
    public double averageServiceMs() {
        long sum = 0;
        for (long v : serviceRing) sum += v;
        return sum / (double) serviceRing.length / 1_000_000.0;
    }

    public void onTagsReloaded() { introspector.onTagsReloaded(); }

    /**
     * A later forLevel call for this dimension creates a fresh LevelTransport.
     */
    void removeLevel(ServerLevel level) { levels.remove(level.dimension()); }

    /**
     * Hands out the live map, so changes to it alter which levels are ticked.
     */
    public Map<ResourceKey<Level>, LevelTransport> levels() { return levels; }
}
