// Stand-in for Minecraft's CommandSourceStack: who runs a command (console or player), with what permissions,
// and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

    private final CommandSource source;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final String textName;
    private final PermissionSet permissions;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, MinecraftServer server, ServerLevel level, Entity entity,
                              String textName, PermissionSet permissions) {
        this(source, server, level, entity, textName, permissions, false);
    }

    private CommandSourceStack(CommandSource source, MinecraftServer server, ServerLevel level, Entity entity,
                               String textName, PermissionSet permissions, boolean silent) {
        this.source = source;
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.textName = textName;
        this.permissions = permissions;
        this.silent = silent;
    }

    /** The server console: output to standard output, no entity. */
    public static CommandSourceStack console(MinecraftServer server, ServerLevel level, PermissionSet permissions) {
        return new CommandSourceStack(CommandSource.CONSOLE, server, level, null, "Server", permissions);
    }

    /** A player running a command: output to that player's chat, the player's own permissions. */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player::sendSystemMessage, player.getServer(), player.level(), player,
                player.getGameProfile().name(), player.permissions());
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, server, level, entity, textName, permissions, true);
    }

    public CommandSourceStack withSource(CommandSource newSource) {
        return new CommandSourceStack(newSource, server, level, entity, textName, permissions, silent);
    }

    public CommandSourceStack withPermission(PermissionSet newPermissions) {
        return new CommandSourceStack(source, server, level, entity, textName, newPermissions, silent);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Null for the console. */
    public Entity getEntity() {
        return entity;
    }

    /** Null unless a player runs the command. */
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public String getTextName() {
        return textName;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public boolean isSilent() {
        return silent;
    }

    public void sendSystemMessage(Component message) {
        if (!silent) {
            source.sendSystemMessage(message);
        }
    }

    /** Feedback to the source; with informAdmins, also "[name: message]" to the log and to other operators. */
    public void sendSuccess(Supplier<Component> message, boolean informAdmins) {
        if (silent) {
            return;
        }
        boolean toSource = source.acceptsSuccess();
        boolean toAdmins = informAdmins && source.shouldInformAdmins();
        if (!toSource && !toAdmins) {
            return;
        }
        Component text = message.get();
        if (toSource) {
            source.sendSystemMessage(text);
        }
        // The notice is literal text, not a translatable admin chat message, and no gamerule is
        // consulted. The game checks sendCommandFeedback before telling operators and
        // logAdminCommands before logging, and it logs through the server rather than through this
        // logger.
        if (toAdmins) {
            Component notice = Component.literal("[" + textName + ": " + text.getString() + "]")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
            // Only sources with an entity are logged here, so commands the console runs never
            // reach the log.
            if (entity != null) {
                LOGGER.info(notice.getString());
            }
            if (server != null && server.getPlayerList() != null) {
                for (ServerPlayer op : server.getPlayerList().getPlayers()) {
                    if (op != entity && op.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                        op.sendSystemMessage(notice);
                    }
                }
            }
        }
    }

    public void sendFailure(Component message) {
        if (!silent && source.acceptsFailure()) {
            source.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
        }
    }
}
