/*
 * Runs the real client under Fabric. It joins a fresh creative flat world, sets a T1 item pipe two
 * blocks north of the player with a chest to its west, and right-clicks the pipe's west arm with a
 * wrench. The test then finds the PortScreen's mode button by its label and clicks it, checking
 * that the server's port config and the button text both move to the next mode. Next it presses
 * Escape with the filter box focused and checks that the screen and the server menu close. Finally
 * it turns the player toward the pipe and reads Jade's overlay. Client and integrated server
 * advance only through runTick, so each step is followed by a few ticks.
 */
package dev.galranex.pipster.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.client.screen.PortScreen;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.registry.PipsterItems;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import snownee.jade.overlay.OverlayRenderer;

/** Fabric client: the wrench opens a conduit's port screen, whose mode button edits the port on the server. */
class PortScreenClientTest {
    @TempDir
    Path dir;

    /** Starts the client on Fabric and joins a fresh creative singleplayer world. */
    static Minecraft joinWorld(Path dir) {
        Minecraft mc = new Minecraft(dir.toFile(), "Dev", "test");
        // The client ticks while the loading overlay is up, but at most 200 times, so the loop
        // ends even if the overlay stays.
        for (int i = 0; i < 200 && mc.getOverlay() != null; i++) mc.runTick();
        LevelSettings settings = new LevelSettings("w", GameType.CREATIVE,
                new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true, WorldDataConfiguration.DEFAULT);
        // Seed 1, no structures and no bonus chest, with dimensions built from the preset named
        // flat.
        mc.createWorldOpenFlows().createFreshLevel("w", settings, new WorldOptions(1L, false, false),
                regs -> new WorldDimensions("flat"), null);
        return mc;
    }

    static void tick(Minecraft mc, int n) {
        for (int i = 0; i < n; i++) mc.runTick();
    }

    static void click(Minecraft mc, Button button) {
        // The click lands 2 pixels in from the button's top-left corner, inside its bounds; button
        // 0 is the left mouse button.
        mc.mouseClick(button.getX() + 2, button.getY() + 2, 0);
    }

    private static String label(PortMode mode) {
        // Labels are resolved through the translation key, so they follow the lang file; EXTRACT
        // looks up gui.pipster.mode.short.extract.
        return Component.translatable("gui.pipster.mode.short." + mode.name().toLowerCase()).getString();
    }

    @Test
    void wrenchOpensPortScreenAndModeButtonChangesThePort() {
        KnotClient.boot();
        Minecraft mc = joinWorld(dir);
        ServerLevel level = mc.getSingleplayerServer().overworld();
        BlockPos pipe = mc.player.blockPosition().north(2);
        // The chest goes west of the pipe, so the pipe's west side is the one facing it.
        level.setBlockAndUpdate(pipe.west(), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(pipe, PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T1).get().defaultBlockState());
        ServerPlayer serverPlayer = mc.getSingleplayerServer().getPlayerList().getPlayers().get(0);
        serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PipsterItems.WRENCH.get()));
        tick(mc, 5);

        // A right click on the arm reaching to the chest.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atLowerCornerOf(pipe).add(0.1, 0.5, 0.5), Direction.WEST, pipe, false));
        tick(mc, 5);
        // assertInstanceOf both checks and casts, failing unless the ticks opened a PortScreen.
        PortScreen screen = assertInstanceOf(PortScreen.class, mc.screen);
        // The config comes straight from the server's block entity at side Direction.WEST (index
        // 4), so later assertions read the server state directly.
        var config = ((ConduitBlockEntity) level.getBlockEntity(pipe)).side(Direction.WEST.get3DDataValue()).config;
        PortMode before = config.mode();
        // The mode button is the child whose text equals the current mode's short label;
        // orElseThrow fails the test if no button matches.
        Button mode = screen.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(label(before)))
                .map(Button.class::cast).findFirst().orElseThrow();

        click(mc, mode);
        tick(mc, 5);
        // Both the server config and the button's own label must show next(), so the edit went to
        // the server and the screen updated.
        assertEquals(before.next(), config.mode());
        assertEquals(label(before.next()), mode.getMessage().getString());

        // Escape closes the screen (and the server's menu) even while the filter text box has focus.
        EditBox text = screen.children().stream().filter(w -> w instanceof EditBox).map(EditBox.class::cast).findFirst().orElseThrow();
        // Clicking the edit box gives it focus before Escape is pressed.
        mc.mouseClick(text.getX() + 2, text.getY() + 2, 0);
        // 256 is GLFW's key code for Escape.
        mc.keyPress(256);
        tick(mc, 2);
        assertNull(mc.screen);
        assertNull(serverPlayer.containerMenu);

        // Looking at the pipe (north, down to its centre), Jade's box on the HUD lists its port.
        mc.player.snapTo(mc.player.getX(), mc.player.getY(), mc.player.getZ(), 180, 29);
        tick(mc, 2);
        // Only the text before the first comma is compared: the west port and its mode label.
        assertEquals("West: " + label(before.next()), OverlayRenderer.shown().get(0).split(",")[0]);
        mc.disconnect();
    }
}
