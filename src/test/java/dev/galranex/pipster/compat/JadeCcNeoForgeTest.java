/*
 * Runs the Jade and CC:Tweaked checks of JadeCcTest on a NeoForge server.
 */
package dev.galranex.pipster.compat;

import dev.galranex.pipster.TestServer;

import java.nio.file.Path;

class JadeCcNeoForgeTest extends JadeCcTest {
    @Override
    TestServer boot(Path dir) {
        return TestServer.neoforge(dir);
    }
}
