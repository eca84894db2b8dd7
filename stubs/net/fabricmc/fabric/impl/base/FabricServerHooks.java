// Stand-in for Fabric API's hooks into the server (mixins in the real thing): turns the server's lifecycle calls
// into Fabric API events, and sends extended menus' opening data.
package net.fabricmc.fabric.impl.base;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class FabricServerHooks implements MinecraftServer.Listener {
    /** The server being started, to tell a dedicated from an integrated one when commands register. */
    private volatile MinecraftServer starting;

    /** Hooks Fabric API into every server of this JVM. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void install() {
        MinecraftServer.LISTENERS.add(new FabricServerHooks());
        ServerPlayer.OPENING_DATA.add((player, provider, menu) ->
                provider instanceof ExtendedMenuProvider p && menu.getType() instanceof ExtendedMenuType type
                        ? buf -> type.writeOpeningData(buf, p.getScreenOpeningData(player)) : null);
    }

    @Override
    public void starting(MinecraftServer server) {
        starting = server;
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
    }

    @Override
    public void started(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    @Override
    public void tickStart(MinecraftServer server) {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
    }

    @Override
    public void tickEnd(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void stopping(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    @Override
    public void stopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        if (starting == server) starting = null;
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        MinecraftServer server = starting;
        Commands.CommandSelection selection = server != null && !server.isDedicatedServer()
                ? Commands.CommandSelection.INTEGRATED : Commands.CommandSelection.DEDICATED;
        // No CommandBuildContext exists on the stand-in server; listeners get null.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, selection);
    }

    @Override
    public void dataLoaded(MinecraftServer server) {
        CommonLifecycleEvents.TAGS_LOADED.invoker().onTagsLoaded(server.registryAccess(), false);
    }
}
