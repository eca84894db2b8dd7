/*
 * Drives a real client in a single-player world. It places a resonant tesseract two blocks north
 * of the player and right-clicks it. In the screen that opens, it clicks the visible text box,
 * types a name and presses the button labelled Create. The check reads the channel list held by
 * TransportService, so it covers the path from the screen to the stored channel. Joining, ticking
 * and button clicks go through the static helpers of PortScreenClientTest.
 */
package dev.galranex.pipster.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galranex.pipster.client.screen.TesseractScreen;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.transport.TransportService;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.startup.Client;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NeoForge client: a channel named in the tesseract screen and created there exists on the server; Escape closes it. */
class TesseractScreenClientTest {
    @TempDir
    Path dir;

    @Test
    void typingANameAndPressingCreateMakesAChannel() {
        // Booting comes first because every later step uses the Minecraft instance of the running
        // client.
        Client.boot();
        Minecraft mc = PortScreenClientTest.joinWorld(dir);
        BlockPos pos = mc.player.blockPosition().north(2);
        // The block is set directly in the integrated server's overworld, not through the client,
        // so a few ticks follow before it is clicked.
        mc.getSingleplayerServer().overworld().setBlockAndUpdate(pos, PipsterBlocks.RESONANT_TESSERACT.get().defaultBlockState());
        PortScreenClientTest.tick(mc, 5);

        // A hit at the block's centre on the UP face, with inside false, stands in for a main-hand
        // right click on top of the tesseract.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        PortScreenClientTest.tick(mc, 5);
        // assertInstanceOf fails the test unless the click opened a TesseractScreen, and hands the
        // screen back typed.
        TesseractScreen screen = assertInstanceOf(TesseractScreen.class, mc.screen);
        // Hidden edit boxes are skipped and the first visible one is taken as the name box;
        // orElseThrow fails the test if there is none.
        EditBox name = screen.children().stream().filter(w -> w instanceof EditBox && w.visible)
                .map(EditBox.class::cast).findFirst().orElseThrow();
        // The button is found by its shown label, so changing the text Create breaks this lookup.
        Button create = screen.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals("Create"))
                .map(Button.class::cast).findFirst().orElseThrow();

        // Clicking two pixels inside the box's corner with button 0, the left button, focuses it
        // so the typed text lands there.
        mc.mouseClick(name.getX() + 2, name.getY() + 2, 0);
        mc.type("Ore line");
        PortScreenClientTest.click(mc, create);
        // The ticks let the create request be handled before the channel list is read.
        PortScreenClientTest.tick(mc, 5);
        assertTrue(TransportService.get().channels().all().stream().anyMatch(c -> c.name().equals("Ore line")));

        // Escape closes the screen even while the name box has focus.
        mc.mouseClick(name.getX() + 2, name.getY() + 2, 0);
        mc.keyPress(256);
        PortScreenClientTest.tick(mc, 2);
        assertNull(mc.screen);
        mc.disconnect();
    }
}
