// Stand-in for Minecraft's client main: --gameDir, --username and --version as the launcher
// passes them, then the game loop; exits when the game stops.
package net.minecraft.client.main;

import java.io.File;

import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        String gameDir = ".", username = "Player", version = "1.21.11";
        for (int i = 0; i + 1 < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = args[++i];
                case "--username" -> username = args[++i];
                case "--version" -> version = args[++i];
                default -> {
                }
            }
        }
        new Minecraft(new File(gameDir), username, version).run();
        System.exit(0);
    }
}
