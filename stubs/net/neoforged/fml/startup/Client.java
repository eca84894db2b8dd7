// Stand-in for FML's client entry: loads the mods for the client side (as Server.boot does, with
// the client's @EventBusSubscriber classes), posts the client's mod bus events, hooks NeoForge
// into the client, then starts the game's client.
package net.neoforged.fml.startup;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class Client {
    private Client() {
    }

    public static void main(String[] args) {
        boot();
        net.minecraft.client.main.Main.main(args);
    }

    /** Loads the mods for the client and hooks NeoForge into it; once per JVM (later calls do nothing). */
    public static void boot() {
        if (!Server.boot(Dist.CLIENT)) return;
        Server.postModBus(new RegisterMenuScreensEvent());
        Minecraft.LISTENERS.add(new ClientHooks());
    }
}
