/*
 * Hooks the shared client code into NeoForge. Menu screens are bound when NeoForge asks for them,
 * the shared boot probe and showcase run after every client tick, and incoming state payloads are
 * forwarded to the common handler. The nested classes are picked up through their
 * EventBusSubscriber annotations, restricted to the client side.
 */
package dev.galranex.pipster.neoforge.client;

import dev.galranex.pipster.client.ClientBootProbe;
import dev.galranex.pipster.client.ClientShowcase;
import dev.galranex.pipster.client.PipsterClient;
import dev.galranex.pipster.client.screen.PortScreen;
import dev.galranex.pipster.client.screen.TesseractScreen;
import dev.galranex.pipster.network.StatePayload;
import dev.galranex.pipster.registry.PipsterMenus;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** NeoForge client glue: menu screens, client tick, state payload handling. */
public final class PipsterNeoForgeClient {
    private PipsterNeoForgeClient() {}

    /** Thin per-loader shim forwarding the state payload to the shared client handler. */
    public static void onState(StatePayload p) {
        PipsterClient.handleState(p);
    }

    @EventBusSubscriber(modid = "pipster", value = Dist.CLIENT)
    public static final class ModEvents {
        private ModEvents() {}

        @SubscribeEvent
        public static void onScreens(RegisterMenuScreensEvent event) {
            // The menu types are resolved with get() only inside this event, and each factory
            // builds a new screen from the menu, player inventory and title it receives.
            event.register(PipsterMenus.PORT.get(),
                    (menu, inv, title) -> new PortScreen(menu, inv, title));
            event.register(PipsterMenus.TESSERACT.get(),
                    (menu, inv, title) -> new TesseractScreen(menu, inv, title));
        }
    }

    @EventBusSubscriber(modid = "pipster", value = Dist.CLIENT)
    public static final class GameEvents {
        private GameEvents() {}

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Both hooks receive the same client instance and the loader name, and the probe runs
            // before the showcase on each tick.
            ClientBootProbe.onClientTick(Minecraft.getInstance(), "neoforge");
            ClientShowcase.tick(Minecraft.getInstance(), "neoforge");
        }
    }
}
