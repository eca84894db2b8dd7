/*
 * Runs the CompatTest checks on a NeoForge server, granting the pipster.command node through
 * PermissionAPI with the UUID as a string and the value true.
 */
package dev.galranex.pipster.compat;

import dev.galranex.pipster.TestServer;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;

class CompatNeoForgeTest extends CompatTest {
    @Override
    TestServer boot(Path dir) {
        return TestServer.neoforge(dir);
    }

    @Override
    void grantCommand(ServerPlayer player) {
        PermissionAPI.grant(player.getUUID().toString(), "pipster.command", "true");
    }
}
