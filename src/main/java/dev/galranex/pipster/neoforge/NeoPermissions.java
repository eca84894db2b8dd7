package dev.galranex.pipster.neoforge;

import dev.galranex.pipster.PipsterPermissions;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * NeoForge permissions: a declared {@link PermissionNode} per Pipster node, checked server-side
 * via {@link PermissionAPI#getPermission}. The default handler grants operators.
 */
final class NeoPermissions {
    /**
     * Insertion order follows PipsterPermissions.NODES; a repeated name keeps only its last node.
     */
    private static final Map<String, PermissionNode<Boolean>> NODES = new LinkedHashMap<>();

    static {
        for (String node : PipsterPermissions.NODES) {
            // Each node is declared under the "pipster" namespace. By default it is granted to
            // operators and denied when the player is null.
            NODES.put(node, new PermissionNode<>(
                    "pipster", node, PermissionTypes.BOOLEAN,
                    (player, uuid, context) -> player != null && PipsterPermissions.isOperator(player)));
        }
    }

    private NeoPermissions() {
    }

    /** Declare every Pipster node to the loader. */
    static void gather(final PermissionGatherEvent.Nodes event) {
        // Every entry of NODES is declared here, so check only ever queries nodes that were
        // declared.
        event.addNodes(NODES.values().toArray(PermissionNode[]::new));
    }

    /**
     * Query {@code node}, server-side. Degrades to {@code fallback} when the node is unknown,
     * the lookup yields nothing, or the lookup throws.
     */
    static boolean check(final ServerPlayer player, final String node, final boolean fallback) {
        // Names outside PipsterPermissions.NODES never reach PermissionAPI.
        final PermissionNode<Boolean> definition = NODES.get(node);
        if (definition == null) {
            return fallback;
        }
        try {
            final Boolean granted = PermissionAPI.getPermission(player, definition);
            return granted == null ? fallback : granted;
        } catch (final RuntimeException ignored) {
            return fallback;
        }
    }
}
