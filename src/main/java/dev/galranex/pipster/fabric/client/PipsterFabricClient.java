/*
 * Wires the client side on Fabric. It registers screen factories for the port and tesseract menus,
 * so opening either menu builds its screen, and it passes each incoming state payload to
 * PipsterClient. It also runs the boot-probe and showcase hooks once per client tick.
 */
package dev.galranex.pipster.fabric.client;

import dev.galranex.pipster.client.ClientBootProbe;
import dev.galranex.pipster.client.ClientShowcase;
import dev.galranex.pipster.client.PipsterClient;
import dev.galranex.pipster.client.screen.PortScreen;
import dev.galranex.pipster.client.screen.TesseractScreen;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.menu.TesseractMenu;
import dev.galranex.pipster.network.StatePayload;
import dev.galranex.pipster.registry.PipsterMenus;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.MenuScreens;

/**
 * Fabric client bootstrap: menu screen factories, the state payload receiver,
 * and the per-tick boot-probe and showcase hooks.
 */
public final class PipsterFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MenuScreens.<PortMenu, PortScreen>register(PipsterMenus.PORT.get(),
                (menu, inventory, title) -> new PortScreen(menu, inventory, title));
        MenuScreens.<TesseractMenu, TesseractScreen>register(PipsterMenus.TESSERACT.get(),
                (menu, inventory, title) -> new TesseractScreen(menu, inventory, title));

        // The receiver only queues PipsterClient.handleState on the client's task executor rather
        // than running it inline.
        ClientPlayNetworking.registerGlobalReceiver(StatePayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> PipsterClient.handleState(payload)));

        // Both hooks run at the end of every client tick, the probe before the showcase, and each
        // gets the loader name "fabric".
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            ClientBootProbe.onClientTick(mc, "fabric");
            ClientShowcase.tick(mc, "fabric");
        });
    }
}
