package dev.galranex.pipster.client;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.client.compat.ClientCompat;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.registry.PipsterBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;

/**
 * Screenshot capture path. Enabled by {@code -Dpipster.showcase=true}.
 * <p>
 * Flow: title screen -> create creative flat world -> server builds the scene
 * (masks for every resource kind, machines) -> the player is teleported to
 * each shot position -> {@link Screenshot#grab}. After all shots the port GUI
 * is captured, then the world is saved and the game exits.
 * <p>
 * Scope: singleplayer only.
 */
public final class ClientShowcase {
    public static final boolean ENABLED = Boolean.getBoolean("pipster.showcase");

    /** Base height of the built scene. */
    private static final int BASE_Y = -59;

    /**
     * The stages run in order: 0 title, 1 world join, 2 aim, 3 grab, 4 open port GUI, 5 grab GUI,
     * 6 exit. Stage 7 falls to default and idles. wait is the number of ticks to skip before the
     * current stage runs.
     */
    private static int stage;
    private static int wait;
    private static int shotIndex;

    private record Shot(String name, Vec3 eye, Vec3 target) {
    }

    private static final List<Shot> SHOTS = new ArrayList<>();
    private static String loader = "unknown";
    private static BlockPos guiPipe;
    /** Set by the server thread once buildScene has run, so SHOTS and guiPipe are seen filled. */
    private static volatile boolean built;

    private ClientShowcase() {
    }

    public static void tick(Minecraft mc, String loaderName) {
        if (!ENABLED) {
            return;
        }
        loader = loaderName;
        // No stage runs while wait counts down, which gives world loading, teleports and the GUI
        // time to settle.
        if (wait > 0) {
            wait--;
            return;
        }
        switch (stage) {
            case 0 -> {
                // This is the same settled-title test as the boot probe. createWorld runs only
                // once because the stage advances at once.
                if (ClientCompat.screen(mc) != null && ClientCompat.overlay(mc) == null && mc.level == null) {
                    createWorld(mc);
                    stage = 1;
                    wait = 20;
                }
            }
            case 1 -> {
                if (mc.level != null && mc.player != null && mc.getSingleplayerServer() != null) {
                    // The scene build runs on the server thread and fills SHOTS there. Stage 2
                    // waits, after the 100 ticks, until it is built; an empty list goes straight
                    // to the GUI capture.
                    mc.getSingleplayerServer().execute(() -> {
                        try { buildScene(mc.getSingleplayerServer().overworld()); } finally { built = true; }
                    });
                    ClientCompat.setHudHidden(mc, true);
                    stage = 2;
                    wait = 100;
                }
            }
            case 2 -> {
                if (!built) return;
                if (shotIndex < SHOTS.size()) {
                    look(mc, SHOTS.get(shotIndex));
                    stage = 3;
                    // The 60 ticks let the teleport apply and chunks render before the grab.
                    wait = 60;
                } else {
                    stage = 4;
                }
            }
            case 3 -> {
                grab(mc, SHOTS.get(shotIndex).name());
                // The index advances only after the grab, so stage 3 always reads the shot aimed
                // in stage 2.
                shotIndex++;
                stage = 2;
                wait = 5;
            }
            case 4 -> {
                // Final capture: the port GUI of the first item pipe.
                ClientCompat.setHudHidden(mc, false);
                IntegratedServer server = mc.getSingleplayerServer();
                // guiPipe is set by buildScene. If it is null the GUI is not opened, but stage 5
                // still grabs a frame.
                if (server != null && mc.player != null && guiPipe != null) {
                    UUID uuid = mc.player.getUUID();
                    server.execute(() -> {
                        ServerPlayer sp = server.getPlayerList().getPlayer(uuid);
                        if (sp != null && server.overworld().getBlockEntity(guiPipe) instanceof ConduitBlockEntity be) {
                            // Stands the player one block above and two blocks south of the pipe
                            // centre.
                            sp.snapTo(guiPipe.getX() + 0.5, guiPipe.getY() + 1, guiPipe.getZ() + 2.5);
                            // WEST is the chest-facing port that buildScene pinned to EXTRACT.
                            PortMenu.openConduit(sp, be, Direction.WEST.get3DDataValue());
                        }
                    });
                }
                stage = 5;
                wait = 40;
            }
            case 5 -> {
                grab(mc, "port_gui");
                stage = 6;
                wait = 10;
            }
            case 6 -> {
                // The +1 counts the port_gui frame, which is not in SHOTS.
                Pipster.LOGGER.info("PIPSTER SHOWCASE DONE: {} screenshots", SHOTS.size() + 1);
                if (mc.player != null) {
                    mc.player.closeContainer();
                }
                // Save and leave the world, then stop the client.
                mc.disconnectWithSavingScreen();
                mc.stop();
                // Stage 7 hits default, so later ticks do nothing.
                stage = 7;
            }
            default -> {
            }
        }
    }

    private static void createWorld(Minecraft mc) {
        // The timestamp gives each run a new level name.
        LevelSettings settings = new LevelSettings(
            "pipster-showcase-" + System.currentTimeMillis(),
            GameType.CREATIVE,
            new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
            true,
            WorldDataConfiguration.DEFAULT
        );
        // Uses the flat preset with seed 1, no structures and no bonus chest.
        mc.createWorldOpenFlows()
            .createFreshLevel(settings.levelName(), settings, new WorldOptions(1L, false, false),
                regs -> regs.lookupOrThrow(Registries.WORLD_PRESET)
                    .getOrThrow(WorldPresets.FLAT).value().createWorldDimensions(),
                null);
    }

    private static void buildScene(ServerLevel level) {
        MinecraftServer server = level.getServer();
        GameRules rules = server.getGameRules();
        // Freezing time, weather and mob spawning keeps the lighting and the scene the same across
        // shots.
        rules.set(GameRules.ADVANCE_TIME, false, server);
        rules.set(GameRules.ADVANCE_WEATHER, false, server);
        rules.set(GameRules.SPAWN_MOBS, false, server);
        server.getCommands().performPrefixedCommand(
            server.createCommandSourceStack().withSuppressedOutput(), "time set noon");
        // Cleared so that a rebuild does not append duplicate shots.
        SHOTS.clear();

        ResourceKind[] kinds = ResourceKind.values();
        // Part 1: one center block per mask combination, with T1 neighbours on
        // the sides set in the mask. Each resource kind gets its own 40 block
        // wide X range.
        for (int k = 0; k < kinds.length; k++) {
            int kx = k * 40;
            // The 64 masks cover every subset of the six sides. Bit n is the side whose
            // get3DDataValue is n.
            for (int mask = 0; mask < 64; mask++) {
                // Lays the masks out as an 8x8 grid with 4-block spacing; for example, mask 13
                // sits at (kx+20, 4). Neighbours reach one block out, so adjacent clusters keep a
                // one-block gap and each grid spans kx-1 to kx+29, inside its 40-wide strip.
                int ox = kx + (mask % 8) * 4;
                int oz = (mask / 8) * 4;
                BlockPos c = new BlockPos(ox, BASE_Y + 2, oz);
                // The centre tier cycles through the first five tiers, so Tier needs at least five
                // values. The loops below rely on the same.
                Tier center = Tier.values()[mask % 5];
                level.setBlockAndUpdate(c, PipsterBlocks.conduit(kinds[k], center).get().defaultBlockState());
                for (Direction d : Direction.values()) {
                    if ((mask & (1 << d.get3DDataValue())) != 0) {
                        level.setBlockAndUpdate(c.relative(d),
                            PipsterBlocks.conduit(kinds[k], Tier.T1).get().defaultBlockState());
                    }
                }
            }
            // The overview is taken 20 blocks up and 9 north of the grid, aimed at its middle. The
            // close shot frames the first columns.
            SHOTS.add(new Shot("masks_" + kinds[k].serializedName(),
                new Vec3(kx + 14, BASE_Y + 20, -9),
                new Vec3(kx + 14, BASE_Y + 2, 13)));
            SHOTS.add(new Shot("masks_" + kinds[k].serializedName() + "_close",
                new Vec3(kx + 6, BASE_Y + 6, -3),
                new Vec3(kx + 6, BASE_Y + 2, 5)));
        }

        // z = 44 keeps the machine rows clear of the mask grid, which ends at z = 29.
        int z = 44;
        // Part 2: items - chest -> T1..T5 -> chest.
        BlockPos chestA = new BlockPos(0, BASE_Y + 1, z);
        level.setBlockAndUpdate(chestA, Blocks.CHEST.defaultBlockState());
        if (level.getBlockEntity(chestA) instanceof ChestBlockEntity ch) {
            ch.setItem(0, new ItemStack(Items.COPPER_INGOT, 64));
        }
        // Places T1 to T5 in order, running east from the source chest.
        for (int i = 1; i <= 5; i++) {
            level.setBlockAndUpdate(chestA.east(i),
                PipsterBlocks.conduit(ResourceKind.ITEM, Tier.values()[i - 1]).get().defaultBlockState());
        }
        level.setBlockAndUpdate(chestA.east(6), Blocks.CHEST.defaultBlockState());
        // Pin the chest-facing port of the first pipe to EXTRACT; the port GUI
        // shot opens this pipe.
        guiPipe = chestA.east();
        // The block entity exists only after placement. The pin is skipped if it is not a conduit
        // entity.
        if (level.getBlockEntity(guiPipe) instanceof ConduitBlockEntity be) {
            be.sideOrCreate(Direction.WEST.get3DDataValue()).config.setMode(PortMode.EXTRACT);
        }

        // Part 3: fluid - water cauldron -> 3x T3 -> cauldron.
        BlockPos caul = new BlockPos(0, BASE_Y + 1, z + 3);
        // LEVEL 3 is a full cauldron.
        level.setBlockAndUpdate(caul, Blocks.WATER_CAULDRON.defaultBlockState()
            .setValue(LayeredCauldronBlock.LEVEL, 3));
        for (int i = 1; i <= 3; i++) {
            level.setBlockAndUpdate(caul.east(i),
                PipsterBlocks.conduit(ResourceKind.FLUID, Tier.T3).get().defaultBlockState());
        }
        level.setBlockAndUpdate(caul.east(4), Blocks.CAULDRON.defaultBlockState());

        // Part 4: gas and energy carry pipes (no endpoints).
        BlockPos gas = new BlockPos(0, BASE_Y + 1, z + 6);
        for (int i = 0; i <= 4; i++) {
            level.setBlockAndUpdate(gas.east(i),
                PipsterBlocks.conduit(ResourceKind.GAS, Tier.values()[i]).get().defaultBlockState());
        }
        BlockPos energy = new BlockPos(0, BASE_Y + 1, z + 9);
        for (int i = 0; i <= 4; i++) {
            level.setBlockAndUpdate(energy.east(i),
                PipsterBlocks.conduit(ResourceKind.ENERGY, Tier.values()[i]).get().defaultBlockState());
        }

        // Part 5: waterlogged pipe in air.
        BlockPos wet = new BlockPos(8, BASE_Y + 1, z + 3);
        level.setBlockAndUpdate(wet, PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T2).get()
            .defaultBlockState().setValue(ConduitBlock.WATERLOGGED, true));

        // Part 6: tesseracts - a resonant and a quantum tesseract two blocks
        // apart, with a T4 item pipe and a T5 energy pipe south of them.
        BlockPos tr = new BlockPos(10, BASE_Y + 1, z);
        level.setBlockAndUpdate(tr, PipsterBlocks.RESONANT_TESSERACT.get().defaultBlockState());
        level.setBlockAndUpdate(tr.east(2), PipsterBlocks.QUANTUM_TESSERACT.get().defaultBlockState());
        level.setBlockAndUpdate(tr.south(), PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T4).get().defaultBlockState());
        level.setBlockAndUpdate(tr.east(2).south(), PipsterBlocks.conduit(ResourceKind.ENERGY, Tier.T5).get().defaultBlockState());

        SHOTS.add(new Shot("machines_tesseracts",
            new Vec3(6, BASE_Y + 6, z - 5),
            new Vec3(6, BASE_Y + 1, z + 5)));
        SHOTS.add(new Shot("machines_close",
            new Vec3(3, BASE_Y + 3.5, z - 2.5),
            new Vec3(3, BASE_Y + 1, z + 1)));
    }

    /** Teleports the flying player so the camera sits at the shot eye and points at the target. */
    private static void look(Minecraft mc, Shot s) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.player == null) {
            return;
        }
        double dx = s.target().x - s.eye().x;
        double dy = s.target().y - s.eye().y;
        double dz = s.target().z - s.eye().z;
        // In Minecraft, yaw 0 faces +Z and yaw 90 faces -X, and pitch is positive when looking
        // down. The masks overview has dx 0, dy -18 and dz 22, which gives yaw 0 and pitch about
        // 39.3.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        UUID uuid = mc.player.getUUID();
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayer(uuid);
            if (sp == null) {
                return;
            }
            // Flying keeps the player from dropping away from the eye position during the 60-tick
            // wait.
            sp.getAbilities().flying = true;
            sp.onUpdateAbilities();
            // Eye position is position + eye height, so shift down by it.
            sp.connection.teleport(s.eye().x, s.eye().y - sp.getEyeHeight(), s.eye().z, yaw, pitch);
        });
    }

    private static void grab(Minecraft mc, String name) {
        // Putting the loader in the file name keeps runs on different loaders from overwriting
        // each other.
        Screenshot.grab(mc.gameDirectory, "pipster-" + loader + "-" + name + ".png",
            ClientCompat.mainTarget(mc), 1, msg -> Pipster.LOGGER.info("Showcase screenshot: {}", msg.getString()));
    }
}
