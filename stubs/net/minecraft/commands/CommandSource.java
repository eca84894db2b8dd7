// Stand-in for Minecraft's CommandSource: where a command's feedback goes (console, a player, nowhere).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** Discards everything. */
    CommandSource NULL = message -> {
    };
    /** The server console: prints to standard output. */
    CommandSource CONSOLE = message -> System.out.println(message.getString());

    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() {
        return true;
    }

    default boolean acceptsFailure() {
        return true;
    }

    default boolean shouldInformAdmins() {
        return true;
    }
}
