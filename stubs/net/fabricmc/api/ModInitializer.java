// Stand-in for Fabric Loader's ModInitializer: the "main" entry point, run on both sides.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
