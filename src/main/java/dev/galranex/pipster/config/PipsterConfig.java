/*
 * Holds the server settings as public fields with defaults, plus one shared current instance that
 * load replaces. load builds a fresh instance, reads the properties file, clamps each integer key
 * to its own range and publishes the result. It writes the file only when none exists. graphConfig
 * packs the five graph fields into a GraphConfig for the pipe graph code.
 */
package dev.galranex.pipster.config;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.core.graph.GraphConfig;

/**
 * Server-side settings, stored in {@code pipster-server.properties} in the config directory.
 *
 * <p>The values are <b>start values</b>, not targets; calibrate the limits by measurement.
 */
public final class PipsterConfig {
    // Pipe graph — scanning
    public int rebuildVisitsPerTick = 4096;
    /**
     * Clamped on load to 16 through 1 << 24.
     */
    public int maxNetworkSize = 65536;
    public int syncMergeLimit = 4096;
    public int routeCacheEntries = 1024;
    public int routeVisitsPerTick = 65536;

    // Transport — slot physics
    public int endpointAttemptsPerDimension = 2048;
    public int slotVisitsPerDimension = 32768;
    public int endpointAttemptsServer = 8192;
    public int slotVisitsServer = 131072;
    public int portRefreshesPerTick = 256;
    /**
     * Clamped on load to 20 through 72000 ticks.
     */
    public int quarantineTicks = 1200;

    /**
     * Read with Boolean.parseBoolean, so any value other than a case-insensitive true becomes
     * false, with no warning.
     */
    public boolean acceptForeignPush = true;

    /**
     * Starts as defaults, so get works before load. load replaces the whole instance, so earlier
     * readers keep the object they already fetched.
     */
    private static PipsterConfig current = new PipsterConfig();

    public static PipsterConfig get() {
        return current;
    }

    /**
     * Builds a new GraphConfig on each call, so later changes to these fields are not seen by
     * configs made earlier.
     */
    public GraphConfig graphConfig() {
        return new GraphConfig(rebuildVisitsPerTick, maxNetworkSize, syncMergeLimit,
                routeCacheEntries, routeVisitsPerTick);
    }

    /**
     * Loads (or creates) the file and publishes it as {@link #get}. Out-of-range values are clamped;
     * unparsable values fall back to the default with a log message.
     */
    public static void load(java.nio.file.Path configDir) {
        // Keys that are absent or unparsable keep these defaults.
        PipsterConfig c = new PipsterConfig();
        java.nio.file.Path file = configDir.resolve("pipster-server.properties");
        java.util.Properties p = new java.util.Properties();
        if (java.nio.file.Files.exists(file)) {
            try (java.io.Reader r = java.nio.file.Files.newBufferedReader(file,
                    java.nio.charset.StandardCharsets.UTF_8)) {
                p.load(r);
            } catch (java.io.IOException e) {
                // A read failure is only logged, and the defaults are used for every key not
                // already read.
                Pipster.LOGGER.warn("Could not read {}: {}", file, e.toString());
            }
        }
        c.rebuildVisitsPerTick = intValue(p, "rebuildVisitsPerTick", c.rebuildVisitsPerTick, 16, 1 << 20);
        c.maxNetworkSize = intValue(p, "maxNetworkSize", c.maxNetworkSize, 16, 1 << 24);
        // syncMergeLimit is the only integer setting whose minimum is 0. All others require at
        // least 1.
        c.syncMergeLimit = intValue(p, "syncMergeLimit", c.syncMergeLimit, 0, 1 << 20);
        c.routeCacheEntries = intValue(p, "routeCacheEntries", c.routeCacheEntries, 16, 1 << 16);
        c.routeVisitsPerTick = intValue(p, "routeVisitsPerTick", c.routeVisitsPerTick, 64, 1 << 24);
        c.endpointAttemptsPerDimension = intValue(p, "endpointAttemptsPerDimension",
                c.endpointAttemptsPerDimension, 16, 1 << 20);
        c.slotVisitsPerDimension = intValue(p, "slotVisitsPerDimension", c.slotVisitsPerDimension, 64, 1 << 24);
        c.endpointAttemptsServer = intValue(p, "endpointAttemptsServer", c.endpointAttemptsServer, 16, 1 << 22);
        c.slotVisitsServer = intValue(p, "slotVisitsServer", c.slotVisitsServer, 64, 1 << 26);
        c.portRefreshesPerTick = intValue(p, "portRefreshesPerTick", c.portRefreshesPerTick, 1, 1 << 16);
        c.quarantineTicks = intValue(p, "quarantineTicks", c.quarantineTicks, 20, 72000);
        c.acceptForeignPush = Boolean.parseBoolean(p.getProperty("acceptForeignPush",
                Boolean.toString(c.acceptForeignPush)));
        // The instance is published before saving, so a failed write still leaves the loaded
        // values active.
        current = c;
        // An existing file is never rewritten, so clamped or invalid entries stay in it as
        // written.
        if (!java.nio.file.Files.exists(file)) {
            c.save(file);
        }
    }

    private void save(java.nio.file.Path file) {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("rebuildVisitsPerTick", Integer.toString(rebuildVisitsPerTick));
        p.setProperty("maxNetworkSize", Integer.toString(maxNetworkSize));
        p.setProperty("syncMergeLimit", Integer.toString(syncMergeLimit));
        p.setProperty("routeCacheEntries", Integer.toString(routeCacheEntries));
        p.setProperty("routeVisitsPerTick", Integer.toString(routeVisitsPerTick));
        p.setProperty("endpointAttemptsPerDimension", Integer.toString(endpointAttemptsPerDimension));
        p.setProperty("slotVisitsPerDimension", Integer.toString(slotVisitsPerDimension));
        p.setProperty("endpointAttemptsServer", Integer.toString(endpointAttemptsServer));
        p.setProperty("slotVisitsServer", Integer.toString(slotVisitsServer));
        p.setProperty("portRefreshesPerTick", Integer.toString(portRefreshesPerTick));
        p.setProperty("quarantineTicks", Integer.toString(quarantineTicks));
        p.setProperty("acceptForeignPush", Boolean.toString(acceptForeignPush));
        try {
            // Creates the config directory if needed before writing.
            java.nio.file.Files.createDirectories(file.getParent());
            try (java.io.Writer w = java.nio.file.Files.newBufferedWriter(file,
                    java.nio.charset.StandardCharsets.UTF_8)) {
                p.store(w, "Pipster server settings (start values; calibrate by measurement)");
            }
        } catch (java.io.IOException e) {
            Pipster.LOGGER.warn("Could not write {}: {}", file, e.toString());
        }
    }

    /**
     * Returns def when the key is missing, and otherwise clamps the trimmed number into min..max.
     * For example, " 5 " with min 16 gives max(16, min(max, 5)) = 16. Text that is not an int,
     * including numbers too large for an int, falls back to def with a warning instead of being
     * clamped.
     */
    private static int intValue(java.util.Properties p, String key, int def, int min, int max) {
        String v = p.getProperty(key);
        if (v == null) {
            return def;
        }
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(v.trim())));
        } catch (NumberFormatException e) {
            Pipster.LOGGER.warn("Invalid config value {}={}, using {}", key, v, def);
            return def;
        }
    }
}
