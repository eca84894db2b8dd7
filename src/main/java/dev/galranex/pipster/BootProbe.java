package dev.galranex.pipster;

import dev.galranex.pipster.core.tesseract.Teams;
import dev.galranex.pipster.integration.ClaimGuard;

import net.minecraft.server.MinecraftServer;

/** Boot verification, enabled with -Dpipster.bootTest=true; halts the server once the checks have run. */
public final class BootProbe {

    /**
     * Read once when the class loads. Boolean.getBoolean is true only for the value "true" in any
     * case, so setting the property later has no effect.
     */
    public static final boolean ENABLED = Boolean.getBoolean("pipster.bootTest");

    private BootProbe() {
    }

    public static void onServerStarted(MinecraftServer server, String loader) {
        if (!ENABLED) {
            return;
        }
        // Run the claim-guard self test at the world spawn.
        ClaimGuard.selfTest(server.overworld(), server.getRespawnData().pos());
        // Run the team self test and log each result line.
        for (String line : Teams.selfTest()) {
            // A failed check is logged at error level only. It does not stop the boot line or the
            // halt below.
            if (line.startsWith("OK")) {
                Pipster.LOGGER.info("Pipster team check {}", line);
            } else {
                Pipster.LOGGER.error("Pipster team check {}", line);
            }
        }
        Pipster.LOGGER.info("PIPSTER BOOT OK: loader={} dedicated={} version={}",
            loader, server.isDedicatedServer(), server.getServerVersion());
        // Stops the server once the checks are logged, so a boot test run never stays up.
        server.halt(false);
    }
}
