// Stand-in for NeoForge's PermissionAPI with its default handler: declared nodes resolve by their
// default resolver unless the in-memory grant table holds a value for the player.
package net.neoforged.neoforge.server.permission;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/**
 * Nodes come from PermissionGatherEvent.Nodes. The grant table is keyed by player (name, UUID or
 * "*") and node; it is filled by grant(...) or at server start by
 * -Dneoforge.permissions=<player>:<node>=<value>,...
 */
public final class PermissionAPI {
    private static final Map<String, PermissionNode<?>> NODES = new LinkedHashMap<>();
    /** "player:node" -> value, player being a name, a UUID or "*". */
    private static final Map<String, String> GRANTS = new ConcurrentHashMap<>();

    private PermissionAPI() {
    }

    /** Posts PermissionGatherEvent.Nodes and keeps the declared nodes; reads the grant property. */
    public static synchronized void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
        NODES.clear();
        for (PermissionNode<?> node : event.getNodes()) NODES.put(node.getNodeName(), node);
        String spec = System.getProperty("neoforge.permissions", "");
        for (String entry : spec.split(",")) {
            int colon = entry.indexOf(':');
            int eq = entry.lastIndexOf('=');
            if (colon > 0 && eq > colon) grant(entry.substring(0, colon).trim(), entry.substring(colon + 1, eq).trim(), entry.substring(eq + 1).trim());
        }
    }

    /** Sets (or with a null value clears) the value of {@code node} for {@code player}. */
    public static void grant(String player, String node, String value) {
        if (value == null) GRANTS.remove(player + ":" + node);
        else GRANTS.put(player + ":" + node, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        synchronized (PermissionAPI.class) {
            if (NODES.get(node.getNodeName()) != node) {
                throw new IllegalStateException("Permission node " + node + " was not declared through PermissionGatherEvent.Nodes");
            }
        }
        String granted = GRANTS.get(player.getUUID() + ":" + node.getNodeName());
        if (granted == null) granted = GRANTS.get(player.getGameProfile().name() + ":" + node.getNodeName());
        if (granted == null) granted = GRANTS.get("*:" + node.getNodeName());
        if (granted == null) return node.getDefaultResolver().resolve(player, player.getUUID(), context);
        Class<T> type = node.getType().typeClass();
        if (type == Boolean.class) return (T) Boolean.valueOf(granted);
        if (type == Integer.class) return (T) Integer.valueOf(granted);
        return (T) granted;
    }
}
