/*
 * Tests the mod's data files on a Fabric-booted server. The first test places a T1 item pipe,
 * forces five diamonds into its buffer and breaks it with a sneaking wrench. It then checks that
 * the single drop carries STORED_CONTENTS, that this filled pipe spoils the upgrade grid eight
 * empty pipes satisfy, that the tooltip reads the English text and that placing the drop restores
 * the five items. The second test sneak-uses the wrench in the air and checks the last chat
 * message. Each test owns its server in try-with-resources, so the server stops even when an
 * assertion fails.
 */
package dev.galranex.pipster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.registry.PipsterComponents;
import dev.galranex.pipster.registry.PipsterItems;
import dev.galranex.pipster.resource.ItemKey;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs that run on the mod's data files (loot tables, recipes, English text) on a Fabric server. */
class DataJobsTest {
    @TempDir
    Path dir;

    static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit point is the block centre pushed half a block along the face normal, so it lies
        // on the face; UP on (0,64,0) gives (0.5, 65.0, 0.5).
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false)));
    }

    @Test
    void brokenPipeCarriesItsItemsIntoItsItemAndBackAndIsNoUpgradeIngredient() {
        try (TestServer ts = TestServer.fabric(dir)) {
            var level = ts.level();
            Item pipe = PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T1).get().asItem();
            Item t2 = PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T2).get().asItem();
            BlockPos floor = new BlockPos(0, 64, 0);
            level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            ServerPlayer player = ts.player("Steve", false);
            player.snapTo(3.5, 65, 0.5);
            // Using the pipe on the floor's top face places it one block up, at floor.above().
            use(player, new ItemStack(pipe), floor, Direction.UP);
            // The statement after this forces five diamonds into the buffer of the pipe's up side,
            // side 1, giving it contents to carry into its item.
            BlockPos at = floor.above();
            ((ConduitBlockEntity) level.getBlockEntity(at)).sideOrCreate(Direction.UP.get3DDataValue())
                    .buffer.forceAdd(ItemKey.of(new ItemStack(Items.DIAMOND)), 5, 0);

            // Sneak-use of the wrench on the core dismantles the pipe; its loot table makes the drop.
            player.setShiftKeyDown(true);
            use(player, new ItemStack(PipsterItems.WRENCH.get()), at, Direction.UP);
            // Sneaking is cleared straight away so the later uses in this test are plain uses.
            player.setShiftKeyDown(false);
            ts.tick(1);
            assertTrue(level.getBlockState(at).isAir(), "pipe broken");
            // The search box is the pipe's one-block box grown by 2 each way, a 5x5x5 region
            // around it.
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2));
            // Exactly one entity means the diamonds did not spill as separate items.
            assertEquals(1, drops.size(), "one drop, no loose items");
            ItemStack dropped = drops.get(0).getItem();
            // The single pipe must carry STORED_CONTENTS, which is where the diamonds went.
            assertTrue(dropped.is(pipe) && dropped.getCount() == 1 && dropped.has(PipsterComponents.STORED_CONTENTS.get()));

            // A filled pipe in an upgrade grid gives nothing; eight empty ones give eight of the next tier.
            List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, new ItemStack(pipe)));
            // The reinforcement sits in the centre slot, with eight empty T1 pipes around it.
            grid.set(4, new ItemStack(PipsterItems.REINFORCEMENT.get()));
            ItemStack crafted = ts.server.getRecipeManager().craft(CraftingInput.of(3, 3, grid), level);
            assertTrue(crafted.is(t2) && crafted.getCount() == 8, "upgrade: " + crafted);
            // Swapping one corner for the filled drop must make the same grid craft nothing;
            // copy() leaves the dropped stack itself for the tooltip and placing steps below.
            grid.set(0, dropped.copy());
            assertTrue(ts.server.getRecipeManager().craft(CraftingInput.of(3, 3, grid), level).isEmpty());

            // The tooltip is English text from the lang file.
            List<String> tooltip = new ArrayList<>();
            // Each tooltip line is collected as a plain string in the order it is appended.
            pipe.appendHoverText(dropped, Item.TooltipContext.of(level.registryAccess()), TooltipDisplay.DEFAULT,
                    c -> tooltip.add(c.getString()), TooltipFlag.NORMAL);
            // The first line is the tier, then the contents line somewhere after it.
            assertEquals("Tier 1", tooltip.get(0));
            assertTrue(tooltip.contains("Holds stored contents"), "" + tooltip);

            // Placing the dropped pipe gives its items back.
            drops.get(0).discard();
            // Placing the drop puts the pipe back at the same spot, and a bufferedTotal of 5 shows
            // the diamonds came back out of the item.
            use(player, dropped, floor, Direction.UP);
            assertEquals(5, ((ConduitBlockEntity) level.getBlockEntity(at)).bufferedTotal());
        }
    }

    @Test
    void wrenchTalksEnglish() {
        try (TestServer ts = TestServer.fabric(dir)) {
            ServerPlayer player = ts.player("Steve", false);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PipsterItems.WRENCH.get()));
            player.setShiftKeyDown(true);
            // A sneaking use of the wrench in the air steps the profile; for a new player the
            // expected result is profile 2.
            player.getItemInHand(InteractionHand.MAIN_HAND).use(ts.level(), player, InteractionHand.MAIN_HAND);
            var messages = player.receivedMessages();
            // Only the last message received is compared.
            assertEquals("Profile 2 selected", messages.get(messages.size() - 1).text().getString());
        }
    }
}
