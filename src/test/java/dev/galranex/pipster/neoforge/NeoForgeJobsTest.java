package dev.galranex.pipster.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galranex.pipster.TestServer;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs on a NeoForge server: pipes set up by a player, and another mod pushing into a pipe's port. */
class NeoForgeJobsTest {
    @TempDir
    Path dir;

    static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face, Vec3 local) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Vec3 hit = new Vec3(pos.getX() + local.x, pos.getY() + local.y, pos.getZ() + local.z);
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false)));
    }

    /** Chests at {@code a} and three blocks east, the first one holding {@code stone} stone. */
    static void chests(ServerLevel level, BlockPos a, int stone) {
        level.setBlock(a, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(a.east(3), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        if (stone > 0) ((Container) level.getBlockEntity(a)).setItem(0, new ItemStack(Items.STONE, stone));
    }

    static int count(ServerLevel level, BlockPos pos, net.minecraft.world.item.Item item) {
        Container c = (Container) level.getBlockEntity(pos);
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) n += c.getItem(i).getCount();
        return n;
    }

    @Test
    void pipesSetUpByAPlayerCarryItemsFromChestToChest() {
        try (TestServer ts = TestServer.neoforge(dir)) {
            ServerLevel level = ts.level();
            BlockPos a = new BlockPos(0, 64, 0);
            chests(level, a, 16);
            ServerPlayer player = ts.player("Alex", false);
            player.snapTo(a.getX() + 1.5, a.getY() + 1, a.getZ() + 0.5);
            player.connection.addChannels(List.of(StatePayload.TYPE.id()));

            ItemStack pipes = new ItemStack(PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T1).get().asItem(), 2);
            use(player, pipes, a, Direction.EAST, new Vec3(1, 0.5, 0.5));
            use(player, pipes, a.east(), Direction.EAST, new Vec3(1, 0.5, 0.5));
            ts.tick(2);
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
            // The mode button's edit comes up the connection to NeoForge's payload handler.
            channel.writeInbound(new ServerboundCustomPayloadPacket(new PortEditPayload(player.containerMenu.containerId,
                    1, revision, PortEditPayload.OP_MODE, 0, PortMode.EXTRACT.ordinal(), "")));
            ts.tick(60);
            assertEquals(16, count(level, a.east(3), Items.STONE));
            assertEquals(0, count(level, a, Items.STONE), "source emptied");
        }
    }

    @Test
    void anotherModPushesIntoAnExtractingPortThroughItsItemCapability() {
        try (TestServer ts = TestServer.neoforge(dir)) {
            ServerLevel level = ts.level();
            BlockPos a = new BlockPos(0, 64, 0);
            chests(level, a, 0);
            for (int i = 1; i <= 2; i++) {
                level.setBlock(a.east(i), PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T2).get().defaultBlockState(),
                        Block.UPDATE_ALL);
            }
            ((ConduitBlockEntity) level.getBlockEntity(a.east())).sideOrCreate(Direction.WEST.get3DDataValue())
                    .config.setMode(PortMode.EXTRACT);
            ts.tick(2);

            // The other mod's machine west of the pipe asks the level for the pipe's west face.
            ResourceHandler<ItemResource> port = level.getCapability(Capabilities.Item.BLOCK, a.east(), Direction.WEST);
            assertNotNull(port, "an extracting port takes pushes");
            ItemResource diamond = ItemResource.of(new ItemStack(Items.DIAMOND));
            try (Transaction tx = Transaction.openRoot()) {
                assertEquals(5, port.insert(0, diamond, 5, tx));
            } // not committed: rolled back
            try (Transaction tx = Transaction.openRoot()) {
                assertEquals(8, port.insert(0, diamond, 8, tx));
                tx.commit();
            }
            ts.tick(60);
            assertEquals(8, count(level, a.east(3), Items.DIAMOND));
        }
    }
}
