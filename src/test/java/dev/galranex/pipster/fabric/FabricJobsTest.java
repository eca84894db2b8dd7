package dev.galranex.pipster.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galranex.pipster.ChestToChestJob;
import dev.galranex.pipster.TestServer;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.tesseract.Channel;
import dev.galranex.pipster.core.tesseract.ChannelRegistry;
import dev.galranex.pipster.core.tesseract.Visibility;
import dev.galranex.pipster.transport.TransportService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Jobs on a Fabric server: pipes between two chests set up by a player, and the channel console command. */
class FabricJobsTest extends ChestToChestJob {
    @Override
    protected TestServer boot(Path dir) {
        return TestServer.fabric(dir);
    }

    @Test
    void consoleListsAndDeletesAChannel() {
        try (TestServer ts = boot(dir)) {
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
