/*
 * Stops the client once it has sat on a screen with no overlay and no loaded level for 40
 * consecutive ticks, logging the loader and launched version first; it does nothing unless
 * BootProbe.ENABLED is set.
 */
package dev.galranex.pipster.client;

import dev.galranex.pipster.BootProbe;
import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.client.compat.ClientCompat;

import net.minecraft.client.Minecraft;

public final class ClientBootProbe {
    private static int titleTicks;

    private ClientBootProbe() {
    }

    public static void onClientTick(Minecraft mc, String loader) {
        if (!BootProbe.ENABLED) {
            return;
        }
        if (ClientCompat.screen(mc) != null && ClientCompat.overlay(mc) == null && mc.level == null) {
            if (++titleTicks == 40) {
                Pipster.LOGGER.info("PIPSTER CLIENT BOOT OK: loader={} version={}", loader, mc.getLaunchedVersion());
                mc.stop();
            }
        } else {
            // Any tick outside that state restarts the count.
            titleTicks = 0;
        }
    }
}
