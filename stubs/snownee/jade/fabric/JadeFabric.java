// Stand-in for Jade's Fabric entry: finds the plugins as the "jade" entry points of the mods' fabric.mod.json.
package snownee.jade.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import snownee.jade.Jade;
import snownee.jade.api.IWailaPlugin;

public final class JadeFabric implements ModInitializer, ClientModInitializer {
    @Override
    public void onInitialize() {
        Jade.init(FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class));
    }

    @Override
    public void onInitializeClient() {
        Jade.initClient();
    }
}
