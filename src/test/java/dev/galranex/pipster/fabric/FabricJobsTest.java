package dev.galranex.pipster.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galranex.pipster.TestServer;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.tesseract.Channel;
import dev.galranex.pipster.core.tesseract.ChannelRegistry;
import dev.galranex.pipster.core.tesseract.Visibility;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.network.PortEditPayload;
import dev.galranex.pipster.network.StatePayload;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.registry.PipsterItems;
import dev.galranex.pipster.transport.TransportService;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs on a Fabric server: pipes between two chests set up by a player, and the channel console command. */
class FabricJobsTest {
    @TempDir
    Path dir;

    /** The player uses the stack in hand on the face of a block, at a point given relative to that block. */
    static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face, Vec3 local) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Vec3 hit = new Vec3(pos.getX() + local.x, pos.getY() + local.y, pos.getZ() + local.z);
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false)));
    }

    @Test
    void pipesSetUpByAPlayerCarryItemsFromChestToChest() {
        try (TestServer ts = TestServer.fabric(dir)) {
            var level = ts.level();
            BlockPos a = new BlockPos(0, 64, 0);
            BlockPos b = a.east(3);
            level.setBlock(a, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(b, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            ((Container) level.getBlockEntity(a)).setItem(0, new ItemStack(Items.STONE, 16));
            ServerPlayer player = ts.player("Alex", false);
            player.snapTo(a.getX() + 1.5, a.getY() + 1, a.getZ() + 0.5);
            // The client says it takes the menu state payload, so the port screen gets its state.
            player.connection.addChannels(List.of(StatePayload.TYPE.id()));

            ItemStack pipes = new ItemStack(PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T1).get().asItem(), 2);
            use(player, pipes, a, Direction.EAST, new Vec3(1, 0.5, 0.5));
            use(player, pipes, a.east(), Direction.EAST, new Vec3(1, 0.5, 0.5));
            ts.tick(2);
            // Wrench on the first pipe's face toward the source chest: opens that side's port screen.
            use(player, new ItemStack(PipsterItems.WRENCH.get()), a.east(), Direction.WEST, new Vec3(5 / 16.0, 0.5, 0.5));
            assertTrue(player.containerMenu instanceof PortMenu, "port screen opened");
            int id = player.containerMenu.containerId;

            EmbeddedChannel channel = (EmbeddedChannel) player.connection.getConnection().channel();
            int revision = -1;
            for (Object out; (out = channel.readOutbound()) != null; ) {
                if (out instanceof ClientboundCustomPayloadPacket p && p.payload() instanceof StatePayload s) {
                    revision = s.state().getIntOr("rev", 0);
                }
            }
            assertTrue(revision >= 0, "the screen got the port state");
            // The screen's mode button: the edit goes up the player's connection as the client sends it.
            channel.writeInbound(new ServerboundCustomPayloadPacket(new PortEditPayload(
                    id, 1, revision, PortEditPayload.OP_MODE, 0, PortMode.EXTRACT.ordinal(), "")));
            ts.tick(60);
            Container target = (Container) level.getBlockEntity(b);
            assertEquals(16, target.getItem(0).is(Items.STONE) ? target.getItem(0).getCount() : 0);
            assertTrue(((Container) level.getBlockEntity(a)).isEmpty(), "source emptied");
        }
    }

    @Test
    void consoleListsAndDeletesAChannel() {
        try (TestServer ts = TestServer.fabric(dir)) {
            ChannelRegistry channels = TransportService.get().channels();
            Channel made = channels.create(UUID.randomUUID(), ResourceKind.ITEM, "ores", Visibility.PUBLIC);
            List<String> out = new ArrayList<>();
            var console = ts.server.createCommandSourceStack().withSource(m -> out.add(m.getString()));
            var commands = ts.server.getCommands();

            commands.performPrefixedCommand(console, "pipster channels list");
            assertTrue(out.stream().anyMatch(l -> l.startsWith(made.id().toString()) && l.contains("'ores'")), "" + out);
            out.clear();
            commands.performPrefixedCommand(console, "pipster channels delete " + made.id());
            assertEquals(List.of("delete " + made.id() + ": OK"), out);
            assertNull(channels.get(made.id()));
        }
    }
}
