package dev.galranex.pipster;

import dev.galranex.pipster.platform.PipsterPlatform;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Pipster's permission nodes and the check every feature goes through.
 *
 * <p>An installed {@link Tool} decides every check; without one the platform decides, given
 * whether the player is an operator.
 */
public final class PipsterPermissions {

    public static final String ADMIN = "admin";
    public static final String COMMAND = "command";

    /** Every node in one place. */
    public static final String[] NODES = {ADMIN, COMMAND};

    /**
     * Optional permission backend; receives the player, the node and whether the player is an
     * operator.
     */
    @FunctionalInterface
    public interface Tool {

        boolean check(ServerPlayer player, String node, boolean operatorFallback);
    }

    /**
     * Volatile, so a tool installed from another thread is seen by the server thread. Null means
     * the platform decides.
     */
    private static volatile Tool tool;

    private PipsterPermissions() {
    }

    /**
     * The last install wins. Passing null hands every check back to the platform.
     */
    public static void installTool(Tool t) {
        tool = t;
    }

    /** Whether the player has gamemaster permission. */
    public static boolean isOperator(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /** The single check every feature calls: the installed tool if any, else the platform. */
    public static boolean check(ServerPlayer player, String node) {
        // Computed even when the tool ignores it, because both backends receive it.
        boolean op = isOperator(player);
        // Read once into a local, so a concurrent installTool cannot null the tool between the
        // test and the call.
        Tool t = tool;
        return t != null
            ? t.check(player, node, op)
            : PipsterPlatform.get().hasPermission(player, node, op);
    }

    /** For Brigadier {@code requires}. Non-player sources need gamemaster permission. */
    public static boolean check(CommandSourceStack source, String node) {
        ServerPlayer player = source.getPlayer();
        // Non-player sources skip the tool and the node entirely. Only gamemaster permission
        // counts for them.
        return player == null
            ? source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
            : check(player, node);
    }
}
