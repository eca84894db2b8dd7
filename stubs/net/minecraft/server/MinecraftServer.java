// Stand-in for Minecraft's MinecraftServer: loads data, builds commands, creates/loads the world
// folder, ticks levels 20 times a second with a task queue and console commands, saves on stop.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private static final long TICK_NANOS = 50_000_000L;

    /** Hooks the loader stand-ins register (the real loaders patch the game at these points). */
    public interface Listener {
        default void starting(MinecraftServer server) {
        }

        default void dataLoaded(MinecraftServer server) {
        }

        default void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        }

        default void levelLoaded(ServerLevel level) {
        }

        default void started(MinecraftServer server) {
        }

        default void tickStart(MinecraftServer server) {
        }

        default void tickEnd(MinecraftServer server) {
        }

        default void stopping(MinecraftServer server) {
        }

        default void stopped(MinecraftServer server) {
        }
    }

    public static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private final Path serverDir;
    private final RegistryAccess.Frozen registryAccess;
    private final PlayerList playerList;
    private final Services services;
    private final GameRules gameRules;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private RecipeManager recipeManager;
    private ReloadableServerRegistries.Holder reloadableRegistries;
    private Commands commands;
    private volatile Thread serverThread;
    private volatile boolean running = true;
    private boolean started;
    private boolean stopped;
    private int tickCount;

    public MinecraftServer(Path serverDir) {
        this.serverDir = serverDir;
        this.registryAccess = RegistryAccess.fromBuiltIn();
        this.playerList = new PlayerList(this);
        this.services = new Services(new UserNameToIdResolver());
        this.gameRules = new GameRules();
    }

    // ---- lifecycle ----

    /** Loads data and the world; the server is then ready to tick. */
    public void start() {
        if (started) {
            throw new IllegalStateException("server already started");
        }
        started = true;
        serverThread = Thread.currentThread();
        LOGGER.info("Starting minecraft server version {} in {}", getServerVersion(), serverDir.toAbsolutePath());
        LISTENERS.forEach(l -> l.starting(this));

        TagLoader.loadAll();
        recipeManager = RecipeManager.load(registryAccess);
        reloadableRegistries = new ReloadableServerRegistries.Holder();
        LISTENERS.forEach(l -> l.dataLoaded(this));

        commands = new Commands();
        LISTENERS.forEach(l -> l.registerCommands(commands.getDispatcher()));

        // Only the overworld is created and loaded; Minecraft's server also creates the world's
        // other dimensions, such as the Nether and the End.
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
        levels.put(Level.OVERWORLD, overworld);
        overworld.load(worldDir());
        LISTENERS.forEach(l -> l.levelLoaded(overworld));

        LOGGER.info("Done! Server started with {} level(s)", levels.size());
        LISTENERS.forEach(l -> l.started(this));
    }

    /** One tick: start hooks, queued tasks, every level, end hooks. */
    public void tickServer() {
        LISTENERS.forEach(l -> l.tickStart(this));
        runQueuedTasks();
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        // Each player's open menu: closed once no longer valid, else its changes sent.
        for (ServerPlayer player : playerList.getPlayers()) {
            AbstractContainerMenu menu = player.containerMenu;
            // Minecraft's player tick sends the menu's changes first and then closes it if no
            // longer valid; here an invalid menu is closed without that last broadcast.
            if (menu != null && !menu.stillValid(player)) {
                player.closeContainer();
            } else if (menu != null) {
                menu.broadcastChanges();
            }
        }
        LISTENERS.forEach(l -> l.tickEnd(this));
        tickCount++;
    }

    /** The dedicated server: start, take console commands, tick at 20 per second until halted. */
    public void runServer() {
        Throwable crash = null;
        try {
            start();
            startConsole();
            long next = System.nanoTime();
            while (running) {
                tickServer();
                next += TICK_NANOS;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    LockSupport.parkNanos(wait);
                } else if (wait < -40 * TICK_NANOS) {
                    LOGGER.warn("Can't keep up! Running {} ms behind, skipping ticks", -wait / 1_000_000L);
                    next = System.nanoTime();
                }
            }
        } catch (Throwable t) {
            crash = t;
            LOGGER.error("Encountered an unexpected exception", t);
        } finally {
            stopServer();
        }
        if (crash instanceof RuntimeException re) {
            throw re;
        } else if (crash instanceof Error e) {
            throw e;
        } else if (crash != null) {
            throw new RuntimeException(crash);
        }
    }

    /** Fires the stopping hooks, saves every level into the world folder, fires the stopped hooks. */
    public void stopServer() {
        if (stopped) {
            return;
        }
        stopped = true;
        running = false;
        LOGGER.info("Stopping server");
        LISTENERS.forEach(l -> l.stopping(this));
        for (var player : List.copyOf(playerList.getPlayers())) {
            playerList.remove(player);
        }
        for (ServerLevel level : levels.values()) {
            LOGGER.info("Saving level '{}'", level.dimension().identifier());
            level.save(worldDir());
        }
        LISTENERS.forEach(l -> l.stopped(this));
    }

    /** Ends the tick loop; with {@code waitForServer} also waits for the server thread to finish. */
    public void halt(boolean waitForServer) {
        running = false;
        Thread t = serverThread;
        if (waitForServer && t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return stopped;
    }

    private void startConsole() {
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while (running && (line = in.readLine()) != null) {
                    String command = line.trim();
                    if (command.isEmpty()) {
                        continue;
                    }
                    if (command.equals("stop") || command.equals("/stop")) {
                        // Queued like any command, so the ones typed before it still run.
                        execute(() -> {
                            LOGGER.info("Stopping the server");
                            halt(false);
                        });
                        return;
                    }
                    execute(() -> commands.performPrefixedCommand(createCommandSourceStack(), command));
                }
            } catch (Exception e) {
                LOGGER.error("Exception handling console input", e);
            }
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
    }

    // ---- tasks ----

    /** Queues a task for the server thread; it runs at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        // Always queued here, even on the server thread; Minecraft's server runs a task at once
        // when it is called on its own thread outside a running task, and queues it otherwise.
        tasks.add(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    private void runQueuedTasks() {
        // Only the tasks queued so far: a task that queues another leaves it for the next tick.
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            task.run();
        }
    }

    // ---- accessors ----

    public Path getServerDirectory() {
        return serverDir;
    }

    private Path worldDir() {
        return serverDir.resolve("world");
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Collection<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Services services() {
        return services;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** The world spawn: the stand-in world has no terrain, so it is a fixed point of the overworld. */
    public LevelData.RespawnData getRespawnData() {
        return LevelData.RespawnData.of(Level.OVERWORLD, new BlockPos(0, 64, 0), 0.0F, 0.0F);
    }

    /**
     * Fixed true in this stub; in Minecraft this is abstract, and an integrated single-player
     * server answers false.
     */
    public boolean isDedicatedServer() {
        return true;
    }

    /**
     * A fixed string here; Minecraft reports the running build's version name.
     */
    public String getServerVersion() {
        return "1.21.11";
    }

    /**
     * Fixed to survival; Minecraft's dedicated server takes the default game mode from
     * server.properties.
     */
    public GameType getDefaultGameType() {
        return GameType.SURVIVAL;
    }

    /** The op level given to players made operators. */
    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    /** The permissions of a player profile: those of its op level. */
    public PermissionSet getProfilePermissions(NameAndId who) {
        return PermissionSet.forLevel(playerList.getOpLevel(who));
    }

    /** The console's command source: permission level 4, feedback printed to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        return CommandSourceStack.console(this, overworld(), PermissionSet.forLevel(4));
    }
}
