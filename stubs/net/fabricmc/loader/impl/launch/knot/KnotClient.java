// Stand-in for Fabric Loader's client launcher: loads the mods (main, then client entry points),
// hooks Fabric API into the client, then starts the game's client.
package net.fabricmc.loader.impl.launch.knot;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.impl.client.FabricClientHooks;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;

public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) {
        boot();
        net.minecraft.client.main.Main.main(args);
    }

    /** Loads the mods for the client and hooks Fabric API into it; once per JVM (later calls do nothing). */
    public static void boot() {
        if (FabricLoaderImpl.INSTANCE.boot(EnvType.CLIENT)) Minecraft.LISTENERS.add(new FabricClientHooks());
    }
}
