// Stand-in for Fabric Loader's ClientModInitializer: the "client" entry point, run on the client only.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
