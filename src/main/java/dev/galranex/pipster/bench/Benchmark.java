package dev.galranex.pipster.bench;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.transport.LevelTransport;
import dev.galranex.pipster.transport.TransportService;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Benchmark harness. Active only when the {@code -Dpipster.bench=<scenario>}
 * property is set; otherwise a handful of cheap static flags are the entire cost.
 *
 * <p>Measures conduit-service time and whole server tick time per tick over
 * several runs, and reports p50/p95/p99/max in milliseconds.
 */
public final class Benchmark {

    /**
     * Read once at class load. Changing the property later has no effect.
     */
    public static final String SCENARIO = System.getProperty("pipster.bench", "");
    public static final boolean ENABLED = !SCENARIO.isEmpty();

    private static final int WARMUP = Integer.getInteger("pipster.bench.warmup", 1200);
    private static final int MEASURE = Integer.getInteger("pipster.bench.measure", 6000);
    private static final int RUNS = Integer.getInteger("pipster.bench.runs", 3);

    private static MinecraftServer server;
    private static int phase; // 0 off, 1 warmup, 2 measure
    private static int tickInPhase;
    private static int run;
    private static long[] service;
    private static long[] tickTimes;
    private static final List<String> runReports = new ArrayList<>();

    // setup stats
    private static int pipes, activePorts, networks;
    private static long startTick;

    // timing and churn/rebuild state
    private static long tickStartNanos;
    /**
     * Accumulated over every recordService call in one tick and reset at tick start.
     */
    private static long serviceNanos;
    private static BlockPos breakPos;
    private static int maxVisits, rebuildTicks;
    private static final int CHURN_PERIOD = 20;
    private static boolean churnBroken;
    private static int topologyChanges;
    private static final int SIZE = 80;

    private Benchmark() {
    }

    /** Server started: build the scenario and arm warmup. */
    public static void onServerStarted(MinecraftServer s) {
        if (!ENABLED) return;
        server = s;
        build(s.overworld());
        phase = 1;
        tickInPhase = 0;
        Pipster.LOGGER.info("PIPSTER BENCH '{}' built: {} pipes, {} active ports, {} networks; " +
                        "warmup {} ticks, measure {} ticks x {} runs",
                SCENARIO, pipes, activePorts, networks, WARMUP, MEASURE, RUNS);
    }

    /** Adds conduit-service time to the current tick's total. */
    public static void recordService(long nanos) {
        serviceNanos += nanos;
    }

    /** Server tick start. */
    public static void onTickStart() {
        // server stays null until onServerStarted, so ticks before the scenario is built are
        // ignored.
        if (!ENABLED || server == null) return;
        tickStartNanos = System.nanoTime();
        serviceNanos = 0;
    }

    /** Server tick end. */
    public static void onTickEnd() {
        // Phase 0 is reached only after finish(), which also halts the server.
        if (!ENABLED || server == null || phase == 0) return;
        long tickNanos = System.nanoTime() - tickStartNanos;
        // This is incremented before the arrays are written, so measured ticks run 1..MEASURE and
        // index tickInPhase - 1.
        tickInPhase++;
        if (phase == 1) {
            // The tick that ends warmup is not recorded. Measurement starts with the next tick.
            if (tickInPhase >= WARMUP) {
                // warmup done: arm measurement
                phase = 2;
                tickInPhase = 0;
                service = new long[MEASURE];
                tickTimes = new long[MEASURE];
                startTick = server.getTickCount();
                // rebuild scenario: break the large network once as measurement starts
                if (SCENARIO.equals("rebuild")) breakLargeNetwork();
                // This is set at each warmup end rather than in report(), so every run counts only
                // its own topology changes.
                topologyChanges = SCENARIO.equals("rebuild") ? 1 : 0;
            }
            return;
        }
        // phase 2 (measure)
        // churn scenario: break/repair the large graph periodically
        if (SCENARIO.equals("churn") && tickInPhase % CHURN_PERIOD == 0) {
            if (churnBroken) repairLargeNetwork(); else breakLargeNetwork();
            churnBroken = !churnBroken;
            topologyChanges++;
        }
        service[tickInPhase - 1] = serviceNanos;
        tickTimes[tickInPhase - 1] = tickNanos;

        // rebuild-visit accounting
        LevelTransport lt = TransportService.forLevel(server.overworld());
        if (lt != null) {
            // Only the ITEM graph is counted. maxVisits and rebuildTicks span a run and are reset
            // in report().
            int v = lt.graph(ResourceKind.ITEM).visitsLastTick();
            maxVisits = Math.max(maxVisits, v);
            if (v > 0) rebuildTicks++;
        }
        if (tickInPhase >= MEASURE) {
            runReports.add(report());
            run++;
            if (run >= RUNS) {
                finish();
            } else {
                // next run: back to warmup, restore the large network
                phase = 1;
                tickInPhase = 0;
                // Restores the spine before the next warmup so every run starts from the same
                // graph. churnBroken is cleared so churn starts by breaking again.
                if (SCENARIO.equals("rebuild") || (SCENARIO.equals("churn") && churnBroken)) {
                    repairLargeNetwork();
                }
                churnBroken = false;
            }
        }
    }

    private static String report() {
        // The sorted copies are used for percentiles. The originals keep tick order.
        long[] s = service.clone();
        long[] t = tickTimes.clone();
        Arrays.sort(s);
        Arrays.sort(t);
        int visits = maxVisits;
        int rTicks = rebuildTicks;
        int changes = topologyChanges;
        // reset per-run counters
        maxVisits = 0;
        rebuildTicks = 0;
        return String.format(Locale.ROOT,
                "{\"run\":%d,\"ticks\":%d," +
                "\"service_ms\":{\"p50\":%.4f,\"p95\":%.4f,\"p99\":%.4f,\"max\":%.4f,\"mean\":%.4f}," +
                "\"server_tick_ms\":{\"p50\":%.4f,\"p95\":%.4f,\"p99\":%.4f,\"max\":%.4f}," +
                "\"server_tick_start\":%d," +
                "\"maxRebuildVisitsPerTick\":%d,\"ticksWithRebuildWork\":%d,\"topologyChanges\":%d}",
                run + 1, s.length,
                ms(pct(s, 50)), ms(pct(s, 95)), ms(pct(s, 99)), ms(s[s.length - 1]), ms(mean(s)),
                ms(pct(t, 50)), ms(pct(t, 95)), ms(pct(t, 99)), ms(t[t.length - 1]),
                startTick,
                visits, rTicks, changes);
    }

    private static long pct(long[] sorted, int p) {
        // Nearest-rank percentile. For 6000 samples, p95 gives ceil(5700) - 1 = index 5699, and
        // p50 gives index 2999. The clamp keeps low p from going below 0.
        int i = (int) Math.ceil(p / 100.0 * sorted.length) - 1;
        return sorted[Math.max(0, Math.min(sorted.length - 1, i))];
    }

    private static long mean(long[] a) {
        long sum = 0;
        for (long v : a) sum += v;
        // Integer division truncates to whole nanoseconds. Math.max avoids dividing by zero.
        return sum / Math.max(1, a.length);
    }

    private static double ms(long nanos) {
        // For example, 1_500_000 ns gives 1.5 ms.
        return nanos / 1e6;
    }

    private static void finish() {
        // environment info
        RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        String json = "{\n" +
                "  \"scenario\": \"" + SCENARIO + "\",\n" +
                "  \"loader\": \"" + PipsterPlatform.get().loaderName() + "\",\n" +
                "  \"minecraft\": \"" + server.getServerVersion() + "\",\n" +
                "  \"dedicated\": " + server.isDedicatedServer() + ",\n" +
                "  \"pipes\": " + pipes + ",\n" +
                "  \"activePorts\": " + activePorts + ",\n" +
                "  \"networks\": " + networks + ",\n" +
                "  \"warmupTicks\": " + WARMUP + ",\n" +
                "  \"measureTicks\": " + MEASURE + ",\n" +
                "  \"cpu\": \"" + System.getenv().getOrDefault("PROCESSOR_IDENTIFIER", os.getArch()).replace("\\", "/") + "\",\n" +
                "  \"availableProcessors\": " + os.getAvailableProcessors() + ",\n" +
                "  \"maxHeapMb\": " + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + ",\n" +
                "  \"java\": \"" + System.getProperty("java.vm.name") + " " + System.getProperty("java.version") + "\",\n" +
                "  \"jvmArgs\": \"" + String.join(" ", rt.getInputArguments()).replace("\\", "/").replace("\"", "'") + "\",\n" +
                "  \"runs\": [\n    " + String.join(",\n    ", runReports) + "\n  ]\n" +
                "}\n";
        Path out = server.getServerDirectory().resolve(
                "pipster-bench-" + SCENARIO + "-" + PipsterPlatform.get().loaderName() + ".json");
        try {
            Files.writeString(out, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Pipster.LOGGER.error("Could not write benchmark report", e);
        }
        Pipster.LOGGER.info("PIPSTER BENCH DONE {}\n{}", out, json);
        phase = 0;
        // Stops the server once the report is written, ending the benchmark process.
        server.halt(false);
    }

    // ---- scenario construction ----

    private static void build(ServerLevel level) {
        // force-load the chunks around spawn so the build area stays loaded
        ChunkPos spawn = ChunkPos.containing(level.getServer().getRespawnData().pos());
        // 5 x 5 chunks give an 80 x 80 block square, matching SIZE. ox and oz are its north-west
        // corner.
        for (int cx = -2; cx <= 2; cx++)
            for (int cz = -2; cz <= 2; cz++)
                level.setChunkForced(spawn.x() + cx, spawn.z() + cz, true);

        // build origin: 80x80 footprint inside the forced chunks
        int ox = (spawn.x() - 2) * 16;
        int oz = (spawn.z() - 2) * 16;
        int baseY = 150;

        BlockState pipe = PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T1).get().defaultBlockState();

        switch (SCENARIO) {
            case "idle10k" -> idle(level, ox, oz, baseY, pipe, 10_000, 0);
            case "active10k" -> {
                int lines = 50;
                activeLines(level, ox, oz, baseY, lines, Tier.T2);
                // Each active line has 78 conduits (SIZE - 2), so 50 lines use 3900 and idle adds
                // 6100. The 50 lines take two layers at y 150 and 152, so idle starts clear of
                // them at +20.
                idle(level, ox, oz, baseY + 20, pipe, 10_000 - lines * 78, 0);
            }
            case "active50k" -> {
                int lines = 250;
                activeLines(level, ox, oz, baseY, lines, Tier.T2);
                // 250 lines take 7 layers, up to y 162, so idle starts at +40.
                idle(level, ox, oz, baseY + 40, pipe, 50_000 - lines * 78, 0);
            }
            case "rebuild", "churn" -> {
                // one large connected graph
                idle(level, ox, oz, baseY, pipe, 6_400, 1);
                // a spine cell to break
                breakPos = new BlockPos(ox, baseY, oz + 40);
            }
            default -> Pipster.LOGGER.error("Unknown benchmark scenario '{}'", SCENARIO);
        }

        // build networks once
        LevelTransport lt = TransportService.forLevel(level);
        if (lt != null) {
            // The network count is taken after one full rebuild of the placed blocks.
            lt.graph(ResourceKind.ITEM).rebuildFully();
            networks = lt.graph(ResourceKind.ITEM).networks().size();
        }
    }

    /**
     * Places {@code count} pipes in layers over the 80x80 footprint, two blocks
     * apart vertically. By default only even rows are filled, each row its own
     * network.
     *
     * @param spine if 1, row 0, every odd row and column 0 are filled, so all
     *              rows join through column 0 into one network
     */
    private static void idle(ServerLevel l, int ox, int oz, int y0, BlockState pipe, int count, int spine) {
        int placed = 0;
        int layer = 0;
        while (placed < count) {
            int y = y0 + layer * 2;
            // Without spine, rows are 2 apart and never touch, so each row is its own network.
            for (int z = 0; z < SIZE && placed < count; z += spine == 1 ? 1 : 2) {
                for (int x = 0; x < SIZE && placed < count; x++) {
                    if (spine == 1) {
                        // In even rows other than row 0, only column 0 is placed, linking
                        // neighbouring odd rows. A full layer is 80 + 40 * 80 + 39 = 3319 cells.
                        if (z > 0 && x != 0 && (z % 2) == 0) continue;
                    }
                    // UPDATE_CLIENTS sends the change to clients without neighbour block updates.
                    l.setBlock(new BlockPos(ox + x, y, oz + z), pipe, Block.UPDATE_CLIENTS);
                    placed++;
                }
            }
            layer++;
        }
        pipes += placed;
    }

    /**
     * Active lines: chest - conduits - chest, with IO ports on the end
     * conduits facing the chests. Source chest full, target chest empty.
     * Lines are 2 blocks apart, 40 per layer, layers 2 blocks apart vertically.
     */
    private static void activeLines(ServerLevel l, int ox, int oz, int y0, int lines, Tier tier) {
        BlockState pipe = PipsterBlocks.conduit(ResourceKind.ITEM, tier).get().defaultBlockState();
        for (int i = 0; i < lines; i++) {
            // 40 lines per layer at z 0, 2, ..., 78. Line 41 starts a new layer 2 blocks higher.
            int layer = i / 40; // 40 lines per layer
            int z = (i % 40) * 2;
            int y = y0 + layer * 2;

            BlockPos src = new BlockPos(ox, y, oz + z);
            BlockPos dst = new BlockPos(ox + SIZE - 1, y, oz + z);

            // chests at both ends; the source is filled with cobblestone
            l.setBlock(src, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
            l.setBlock(dst, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
            if (l.getBlockEntity(src) instanceof ChestBlockEntity chest) {
                // Fills all 27 slots of a single chest with full stacks.
                for (int s = 0; s < 27; s++) {
                    chest.setItem(s, new ItemStack(Items.COBBLESTONE, 64));
                }
            }
            // pipes between the chests
            for (int x = 1; x < SIZE - 1; x++) {
                l.setBlock(new BlockPos(ox + x, y, oz + z), pipe, Block.UPDATE_CLIENTS);
            }
            // IO ports on both end conduits facing the chests
            BlockEntity p0 = l.getBlockEntity(src.east());
            // The conduit east of the source gets its west face, which faces the chest, set to
            // BOTH. The destination end mirrors this on its east face.
            if (p0 instanceof ConduitBlockEntity c) c.sideOrCreate(Direction.WEST.get3DDataValue()).config.setMode(PortMode.BOTH);
            BlockEntity p1 = l.getBlockEntity(dst.west());
            if (p1 instanceof ConduitBlockEntity c) c.sideOrCreate(Direction.EAST.get3DDataValue()).config.setMode(PortMode.BOTH);
            pipes += SIZE - 2;
            activePorts += 2;
        }
    }

    /** Break the large rebuild/churn network by removing one spine cell. */
    private static void breakLargeNetwork() {
        // breakPos is set only by the rebuild and churn scenarios. Elsewhere both edits do
        // nothing.
        if (breakPos != null) {
            server.overworld().setBlock(breakPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Restore the large network by replacing the removed spine cell. */
    private static void repairLargeNetwork() {
        if (breakPos != null) {
            server.overworld().setBlock(breakPos,
                    PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T1).get().defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}
