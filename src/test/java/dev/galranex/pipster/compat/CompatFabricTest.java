/*
 * Runs the CompatTest checks on a Fabric server, granting the command node through the Fabric
 * permissions API by player UUID.
 */
package dev.galranex.pipster.compat;

import dev.galranex.pipster.TestServer;

import java.nio.file.Path;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.server.level.ServerPlayer;

class CompatFabricTest extends CompatTest {
    @Override
    TestServer boot(Path dir) {
        return TestServer.fabric(dir);
    }

    @Override
    void grantCommand(ServerPlayer player) {
        Permissions.grant(player.getUUID(), "pipster.command");
    }
}
