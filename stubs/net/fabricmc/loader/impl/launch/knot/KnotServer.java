// Stand-in for Fabric Loader's server launcher: loads the mods, then starts the dedicated server, or with
// -Dfabric-api.gametest runs every mod's game tests on a fresh server and exits with 1 if any failed.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.impl.gametest.FabricGameTestCollector;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.server.MinecraftServer;

public final class KnotServer {
    private KnotServer() {
    }

    public static void main(String[] args) {
        boot();
        String gameTest = System.getProperty("fabric-api.gametest");
        if (gameTest != null && !gameTest.equalsIgnoreCase("false")) {
            int failures;
            try {
                failures = runGameTests();
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
                failures = 1;
            }
            System.exit(failures > 0 ? 1 : 0);
        }
        net.minecraft.server.Main.main(args);
    }

    /** Loads the mods and hooks Fabric API into the server; once per JVM (later calls do nothing). */
    public static void boot() {
        FabricLoaderImpl.INSTANCE.boot(EnvType.SERVER);
    }

    /** Runs every game test on a new server in a temporary folder; returns the number of failures. */
    public static int runGameTests() {
        Path dir;
        try {
            dir = Files.createTempDirectory("fabric-gametest");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            return runGameTests(dir);
        } finally {
            deleteTree(dir);
        }
    }

    /** Runs every game test on a new server in serverDir; returns the number of failures. */
    public static int runGameTests(Path serverDir) {
        boot();
        MinecraftServer server = new MinecraftServer(serverDir);
        server.start();
        try {
            return GameTestRunner.runAll(server, FabricGameTestCollector.collect());
        } finally {
            server.stopServer();
        }
    }

    private static void deleteTree(Path dir) {
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // best effort: it is a temporary folder
        }
    }
}
