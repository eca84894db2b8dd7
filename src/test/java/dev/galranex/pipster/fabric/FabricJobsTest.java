/*
 * Supplies ChestToChestJob with a Fabric server by overriding boot, and adds two Fabric-side
 * tests. Each test opens its own server in the inherited dir and closes it through
 * try-with-resources. The first creates an item channel straight in the ChannelRegistry from
 * TransportService, then drives the pipster channels command from a console source whose messages
 * go into a list, and checks both the list line and the delete reply. The second saves a tesseract
 * holding buffered items and a filter card, and reloads that tag with no level. It then saves the
 * result again and loads it into a second tesseract, checking that both survived.
 */
package dev.galranex.pipster.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galranex.pipster.ChestToChestJob;
import dev.galranex.pipster.TestServer;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.tesseract.Channel;
import dev.galranex.pipster.core.tesseract.ChannelRegistry;
import dev.galranex.pipster.core.tesseract.TesseractSide;
import dev.galranex.pipster.core.tesseract.Visibility;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.registry.PipsterItems;
import dev.galranex.pipster.resource.ItemKey;
import dev.galranex.pipster.transport.TransportService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import org.junit.jupiter.api.Test;

/** Jobs on a Fabric server: pipes between two chests set up by a player, the channel console command, tesseract saving. */
class FabricJobsTest extends ChestToChestJob {
    @Override
    protected TestServer boot(Path dir) {
        return TestServer.fabric(dir);
    }

    @Test
    void consoleListsAndDeletesAChannel() {
        try (TestServer ts = boot(dir)) {
            // The channel is made directly in the registry rather than by command, so only list
            // and delete pass through the command tree.
            ChannelRegistry channels = TransportService.get().channels();
            Channel made = channels.create(UUID.randomUUID(), ResourceKind.ITEM, "ores", Visibility.PUBLIC);
            List<String> out = new ArrayList<>();
            // withSource swaps in an output that appends each message's plain string to out, which
            // is how the test reads what the command printed.
            var console = ts.server.createCommandSourceStack().withSource(m -> out.add(m.getString()));
            var commands = ts.server.getCommands();

            commands.performPrefixedCommand(console, "pipster channels list");
            // A list line must start with the channel's UUID and show its name in single quotes;
            // on failure the message prints every captured line.
            assertTrue(out.stream().anyMatch(l -> l.startsWith(made.id().toString()) && l.contains("'ores'")), "" + out);
            // Cleared so the next assertion sees only the delete reply.
            out.clear();
            commands.performPrefixedCommand(console, "pipster channels delete " + made.id());
            // The reply must be exactly one line of the form delete, the id, then ': OK'; after it
            // the registry lookup must give null.
            assertEquals(List.of("delete " + made.id() + ": OK"), out);
            assertNull(channels.get(made.id()));
        }
    }

    @Test
    void tesseractSavedBeforeItHasAMemberKeepsItsBufferAndCards() {
        try (TestServer ts = boot(dir)) {
            ServerLevel level = ts.level();
            RegistryAccess regs = level.registryAccess();
            BlockPos pos = new BlockPos(0, 1, 0);
            // get3DDataValue gives the up face's index, used below as the side index for both the
            // buffer and the card slots.
            int up = Direction.UP.get3DDataValue();
            level.setBlockAndUpdate(pos, PipsterBlocks.RESONANT_TESSERACT.get().defaultBlockState());
            TesseractBlockEntity be = (TesseractBlockEntity) level.getBlockEntity(pos);
            // Nine iron ingots are forced into the item buffer of the member's up side; that 9 is
            // what the reloaded tesseract must report.
            be.member().side(ResourceKind.ITEM, up).buffer().forceAdd(ItemKey.of(new ItemStack(Items.IRON_INGOT)), 9, 0);
            // A basic filter goes into slot 0 of the up side's item cards, which must read back as
            // CardTier.BASIC after the round trip.
            be.cards(ResourceKind.ITEM, up).setItem(0, new ItemStack(PipsterItems.BASIC_FILTER.get()));

            // A copy loaded with no level gets no member; what it saves must still hold both.
            CompoundTag saved = BlockEntity.loadStatic(pos, be.getBlockState(), be.saveWithFullMetadata(regs), regs)
                    .saveWithFullMetadata(regs);
            // A second tesseract two blocks east is placed in the level, so unlike the copy it is
            // loaded inside a level.
            level.setBlockAndUpdate(pos.east(2), PipsterBlocks.RESONANT_TESSERACT.get().defaultBlockState());
            TesseractBlockEntity fresh = (TesseractBlockEntity) level.getBlockEntity(pos.east(2));
            // DISCARDING drops whatever problems the reader reports, so a bad tag does not fail
            // here; the assertions below are what catch lost data.
            fresh.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, regs, saved));
            TesseractSide side = fresh.member().side(ResourceKind.ITEM, up);
            // Must still be 9 after the save, load, save and load chain.
            assertEquals(9, side.buffer().total());
            assertEquals(CardTier.BASIC, side.config().installedFilterCard());
        }
    }
}
