package dev.galranex.pipster;

import static dev.galranex.pipster.TestServer.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.network.PortEditPayload;
import dev.galranex.pipster.network.StatePayload;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.registry.PipsterItems;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The first job on each loader: a player joins two chests with item pipes and sets a port to extract. */
public abstract class ChestToChestJob {
    @TempDir
    protected Path dir;

    /** The mod booted through the loader's start on a stand-in server in {@code dir}. */
    protected abstract TestServer boot(Path dir);

    /** Chests at {@code a} and three blocks east, the first one holding {@code stone} stone. */
    protected static void chests(ServerLevel level, BlockPos a, int stone) {
        level.setBlock(a, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(a.east(3), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        if (stone > 0) ((Container) level.getBlockEntity(a)).setItem(0, new ItemStack(Items.STONE, stone));
    }

    protected static int count(ServerLevel level, BlockPos pos, Item item) {
        Container c = (Container) level.getBlockEntity(pos);
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) n += c.getItem(i).getCount();
        return n;
    }

    @Test
    void pipesSetUpByAPlayerCarryItemsFromChestToChest() {
        try (TestServer ts = boot(dir)) {
            ServerLevel level = ts.level();
            BlockPos a = new BlockPos(0, 64, 0);
            chests(level, a, 16);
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

            // The port state reaches the client as a payload on the player's connection.
            EmbeddedChannel channel = (EmbeddedChannel) player.connection.getConnection().channel();
            int revision = -1;
            for (Object out; (out = channel.readOutbound()) != null; ) {
                if (out instanceof ClientboundCustomPayloadPacket p && p.payload() instanceof StatePayload s) {
                    revision = s.state().getIntOr("rev", 0);
                }
            }
            assertTrue(revision >= 0, "the screen got the port state");
            // The screen's mode button: the edit goes up the player's connection as the client sends it.
            channel.writeInbound(new ServerboundCustomPayloadPacket(new PortEditPayload(player.containerMenu.containerId,
                    1, revision, PortEditPayload.OP_MODE, 0, PortMode.EXTRACT.ordinal(), "")));
            ts.tick(60);
            assertEquals(16, count(level, a.east(3), Items.STONE));
            assertEquals(0, count(level, a, Items.STONE), "source emptied");
        }
    }
}
