// Stand-in for NeoForge's server hooks: the game patches that post NeoForge's server events,
// here a MinecraftServer.Listener posting them on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public final class ServerLifecycleHooks implements MinecraftServer.Listener {
    @Override
    public void starting(MinecraftServer server) {
        // Permissions are set up before ServerAboutToStartEvent here; NeoForge does it as the
        // server is starting, just before ServerStartingEvent, which this listener does not post.
        PermissionAPI.initializePermissionAPI();
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
    }

    @Override
    public void dataLoaded(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent.ServerDataLoad(server.registryAccess()));
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void started(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @Override
    public void tickStart(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
    }

    @Override
    public void tickEnd(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void stopping(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    @Override
    public void stopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }
}
