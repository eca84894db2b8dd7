// Stand-in for Minecraft's client: a window drawn off-screen (Java2D), the title screen after
// a loading overlay, a singleplayer world on an integrated server in this process joined over an
// in-memory connection, screens taking mouse and key input, 20 ticks a second. No world renderer.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;

import io.netty.channel.embedded.EmbeddedChannel;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final long TICK_NANOS = 50_000_000L;
    private static final int KEY_LEFT_SHIFT = 340, KEY_RIGHT_SHIFT = 344;
    private static final double REACH = 4.5;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Hooks the loader stand-ins register (the real loaders patch the client at these points). */
    public interface Listener {
        default void tickEnd(Minecraft minecraft) {
        }

        /** A payload from the server, on the client thread; true when it was this loader's. */
        default boolean handlePayload(Minecraft minecraft, CustomPacketPayload payload) {
            return false;
        }

        /** The payload channels this client can receive, announced to the server on joining. */
        default Collection<Identifier> channels() {
            return List.of();
        }

        /** Draws onto the in-world HUD (shown while no screen is open and the HUD is not hidden). */
        default void renderHud(Minecraft minecraft, GuiGraphicsExtractor gui) {
        }
    }

    public static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    /** What the crosshair is on, picked at each frame; null outside a world. */
    public HitResult hitResult;
    private final String launchedVersion;
    private final GameProfile profile;
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Set<Integer> keysDown = new HashSet<>();
    private volatile boolean running = true;
    private Overlay overlay;
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private EmbeddedChannel clientChannel;
    private EmbeddedChannel serverChannel;
    private double mouseX;
    private double mouseY;

    /** The game in gameDirectory, the player an offline account of that name; call run() or runTick(). */
    public Minecraft(File gameDirectory, String username, String launchedVersion) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.launchedVersion = launchedVersion;
        this.profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)), username);
        setScreen(new TitleScreen());
        overlay = new LoadingOverlay(this, CompletableFuture.runAsync(() -> {
            Language.getInstance();
            font.width(launchedVersion);
        }));
        LOGGER.info("Setting user: {}", username);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** The game loop: 20 ticks (each with a frame) a second until stop(); leaves the world (saving it) at the end. */
    public void run() {
        long next = System.nanoTime();
        try {
            while (running) {
                runTick();
                next += TICK_NANOS;
                long wait = next - System.nanoTime();
                if (wait > 0) LockSupport.parkNanos(wait);
                else if (wait < -20 * TICK_NANOS) next = System.nanoTime();
            }
        } finally {
            if (level != null) disconnect();
            LOGGER.info("Stopping!");
        }
    }

    /** One tick: queued tasks, packets, the screen and the loaders' tick hooks, the integrated server, a frame. */
    public void runTick() {
        runTasks();
        deliverPackets();
        if (overlay != null) overlay.tick();
        else if (screen != null) screen.tick();
        LISTENERS.forEach(l -> l.tickEnd(this));
        deliverPackets();
        if (singleplayerServer != null) {
            singleplayerServer.tickServer();
            deliverPackets();
        }
        runTasks();
        render();
    }

    private void runTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
    }

    /** Moves packets between the two ends of the in-memory connection until neither has any waiting. */
    private void deliverPackets() {
        boolean moved = true;
        while (moved && clientChannel != null) {
            moved = false;
            for (Object p; (p = clientChannel.readOutbound()) != null; moved = true) serverChannel.writeInbound(p);
            for (Object p; (p = serverChannel.readOutbound()) != null; moved = true) clientChannel.writeInbound(p);
        }
    }

    private int guiWidth() {
        return mainRenderTarget.width / options.guiScale;
    }

    private int guiHeight() {
        return mainRenderTarget.height / options.guiScale;
    }

    /** Draws the frame: sky while in a world (there is no world renderer), the HUD's crosshair, the screen, the overlay. */
    private void render() {
        hitResult = level != null && player != null ? pick() : null;
        Graphics2D g = mainRenderTarget.image().createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new java.awt.Color(level != null ? 0xFF78A7FF : 0xFF000000, true));
            g.fillRect(0, 0, mainRenderTarget.width, mainRenderTarget.height);
            g.scale(options.guiScale, options.guiScale);
            GuiGraphicsExtractor gui = new GuiGraphicsExtractor(g, guiWidth(), guiHeight());
            int mx = (int) mouseX, my = (int) mouseY;
            if (level != null && !options.hideGui && screen == null) {
                int cx = guiWidth() / 2, cy = guiHeight() / 2;
                gui.fill(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
                gui.fill(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
                LISTENERS.forEach(l -> l.renderHud(this, gui));
            }
            if (screen != null) screen.extractRenderState(gui, mx, my, 0);
            if (overlay != null) overlay.extractRenderState(gui, mx, my, 0);
            gui.extractDeferredElements();
        } finally {
            g.dispose();
        }
    }

    /** The first block whose shape the look ray from the player's eye hits within reach, stepping block by block. */
    private HitResult pick() {
        double yaw = Math.toRadians(player.getYRot()), pitch = Math.toRadians(player.getXRot());
        double[] o = {player.getX(), player.getY() + player.getEyeHeight(), player.getZ()};
        double[] d = {-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
        int[] b = new int[3], step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            b[a] = (int) Math.floor(o[a]);
            step[a] = d[a] > 0 ? 1 : -1;
            tDelta[a] = d[a] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d[a]);
            tMax[a] = d[a] == 0 ? Double.POSITIVE_INFINITY : (d[a] > 0 ? b[a] + 1 - o[a] : o[a] - b[a]) * tDelta[a];
        }
        for (double t = 0; t <= REACH; ) {
            BlockHitResult hit = clip(new BlockPos(b[0], b[1], b[2]), o, d);
            if (hit != null) return hit;
            int a = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[a];
            tMax[a] += tDelta[a];
            b[a] += step[a];
        }
        Vec3 end = new Vec3(o[0] + d[0] * REACH, o[1] + d[1] * REACH, o[2] + d[2] * REACH);
        return BlockHitResult.miss(end, Direction.getApproximateNearest(-d[0], -d[1], -d[2]), BlockPos.containing(end.x, end.y, end.z));
    }

    /** The nearest hit of the ray (origin o, unit direction d) on the boxes of the block's shape, within reach. */
    private BlockHitResult clip(BlockPos pos, double[] o, double[] d) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return null;
        Direction.Axis[] axes = {Direction.Axis.X, Direction.Axis.Y, Direction.Axis.Z};
        int[] base = {pos.getX(), pos.getY(), pos.getZ()};
        double best = Double.POSITIVE_INFINITY;
        Direction bestFace = null;
        for (AABB box : state.getShape(level, pos).toAabbs()) {
            double near = Double.NEGATIVE_INFINITY, far = Double.POSITIVE_INFINITY;
            Direction face = Direction.UP;
            for (int a = 0; a < 3 && near <= far; a++) {
                double lo = base[a] + box.min(axes[a]), hi = base[a] + box.max(axes[a]);
                if (d[a] == 0) {
                    if (o[a] < lo || o[a] > hi) near = Double.POSITIVE_INFINITY;
                    continue;
                }
                double t1 = (lo - o[a]) / d[a], t2 = (hi - o[a]) / d[a];
                if (Math.min(t1, t2) > near) {
                    near = Math.min(t1, t2);
                    face = Direction.fromAxisAndDirection(axes[a],
                            d[a] > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);
                }
                far = Math.min(far, Math.max(t1, t2));
            }
            near = Math.max(near, 0);
            if (near <= far && near <= REACH && near < best) {
                best = near;
                bestFace = face;
            }
        }
        if (bestFace == null) return null;
        return new BlockHitResult(new Vec3(o[0] + d[0] * best, o[1] + d[1] * best, o[2] + d[2] * best), bestFace, pos, best == 0);
    }

    /** Runs the task on the client thread at the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void stop() {
        running = false;
    }

    public String getLaunchedVersion() {
        return launchedVersion;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    /** Shows the screen (laid out for the window); null closes it -- outside a world the title screen comes back. */
    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen) this.screen.removed();
        if (screen == null && level == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth(), guiHeight());
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /**
     * Starts the world's integrated server in saves/<levelId> and joins it: a server player on one
     * end of an in-memory connection, this client's listener, level and player on the other.
     */
    public void doWorldLoad(String levelId, LevelSettings settings, WorldOptions options, WorldDimensions dimensions) {
        if (level != null) disconnect();
        LOGGER.info("Loading world '{}' ({} world, seed {})", levelId, dimensions.generator(), options.seed());
        IntegratedServer server = new IntegratedServer(gameDirectory.toPath().resolve("saves").resolve(levelId), settings);
        server.start();
        singleplayerServer = server;
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        var spawn = server.getRespawnData().pos();
        serverPlayer.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        Connection serverSide = new Connection(PacketFlow.SERVERBOUND);
        serverChannel = new EmbeddedChannel(serverSide);
        server.getPlayerList().placeNewPlayer(serverSide, serverPlayer, CommonListenerCookie.createInitial(profile, false));
        if (settings.allowCommands()) server.getPlayerList().op(serverPlayer.nameAndId());
        Connection clientSide = new Connection(PacketFlow.CLIENTBOUND);
        clientChannel = new EmbeddedChannel(clientSide);
        connection = new ClientPacketListener(this, clientSide);
        LISTENERS.forEach(l -> serverPlayer.connection.addChannels(l.channels()));
        level = new ClientLevel(connection, Level.OVERWORLD);
        player = new LocalPlayer(this, level, profile, connection, serverPlayer.gameMode());
        player.snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        gameMode = new MultiPlayerGameMode(connection);
        setScreen(null);
    }

    /** Leaves the world: the integrated server stops and saves it; back to the title screen. */
    public void disconnect() {
        IntegratedServer server = singleplayerServer;
        singleplayerServer = null;
        if (server != null) {
            deliverPackets();
            server.halt(false);
            server.stopServer();
        }
        if (clientChannel != null) {
            clientChannel.finishAndReleaseAll();
            serverChannel.finishAndReleaseAll();
        }
        clientChannel = serverChannel = null;
        connection = null;
        gameMode = null;
        player = null;
        level = null;
        setScreen(new TitleScreen());
    }

    public void disconnectWithSavingScreen() {
        disconnect();
    }

    // ---- input, as the window reports it: GUI coordinates, GLFW key codes ----

    public boolean hasShiftDown() {
        return keysDown.contains(KEY_LEFT_SHIFT) || keysDown.contains(KEY_RIGHT_SHIFT);
    }

    /** A key held down (true) or let go (false), e.g. Shift. */
    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }

    public void mouseMove(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    public void mouseClick(double x, double y, int button) {
        mouseMove(x, y);
        if (screen != null && overlay == null) screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    public void mouseScroll(double x, double y, double amount) {
        mouseMove(x, y);
        if (screen != null && overlay == null) screen.mouseScrolled(x, y, 0, amount);
    }

    public void keyPress(int key) {
        if (screen != null && overlay == null) screen.keyPressed(new KeyEvent(key, 0, hasShiftDown() ? 1 : 0));
    }

    public void type(String text) {
        if (screen != null && overlay == null) {
            text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
        }
    }
}
