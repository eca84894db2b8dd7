// Stand-in for Minecraft's dedicated server Main: runs the server in the current directory
// (world in ./world) and exits when it stops.
package net.minecraft.server;

import java.nio.file.Path;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        try {
            new MinecraftServer(Path.of(".")).runServer();
        } catch (Throwable t) {
            System.exit(1);
        }
        System.exit(0);
    }
}
