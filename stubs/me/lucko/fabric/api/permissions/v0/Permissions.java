// Stand-in for fabric-permissions-api's Permissions, over an in-memory grant table (in place of a provider mod);
// unset nodes fall back to the caller's default or operator level, as the real API does without a provider.
package me.lucko.fabric.api.permissions.v0;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public final class Permissions {
    private static final Map<UUID, Map<String, Boolean>> GRANTS = new ConcurrentHashMap<>();

    private Permissions() {
    }

    public static boolean check(Entity entity, String permission, boolean defaultValue) {
        Boolean set = lookup(entity.getUUID(), permission);
        return set != null ? set : defaultValue;
    }

    public static boolean check(Entity entity, String permission) {
        return check(entity, permission, false);
    }

    /** Unset nodes fall back to the player's operator level. */
    public static boolean check(Entity entity, String permission, int defaultRequiredLevel) {
        Boolean set = lookup(entity.getUUID(), permission);
        if (set != null) return set;
        return defaultRequiredLevel <= 0
                || entity instanceof ServerPlayer player && hasLevel(player.permissions(), defaultRequiredLevel);
    }

    /** A source without an entity (console, command block) gets the default. */
    public static boolean check(CommandSourceStack source, String permission, boolean defaultValue) {
        Entity entity = source.getEntity();
        return entity == null ? defaultValue : check(entity, permission, defaultValue);
    }

    /** Unset nodes fall back to the source's operator level. */
    public static boolean check(CommandSourceStack source, String permission, int defaultRequiredLevel) {
        Entity entity = source.getEntity();
        Boolean set = entity == null ? null : lookup(entity.getUUID(), permission);
        if (set != null) return set;
        return defaultRequiredLevel <= 0 || hasLevel(source.permissions(), defaultRequiredLevel);
    }

    public static boolean check(CommandSourceStack source, String permission) {
        return check(source, permission, false);
    }

    private static boolean hasLevel(PermissionSet permissions, int level) {
        return permissions.hasPermission(new Permission.HasCommandLevel(PermissionLevel.byId(level)));
    }

    // ---- The grant table (what a permission provider such as LuckPerms would hold). ----

    /** Sets a node for a player; "a.b.*" covers every node below "a.b", "*" covers all. */
    public static void set(UUID player, String permission, boolean value) {
        GRANTS.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(permission, value);
    }

    public static void grant(UUID player, String permission) {
        set(player, permission, true);
    }

    public static void deny(UUID player, String permission) {
        set(player, permission, false);
    }

    /** Removes the node so it falls back to the default again. */
    public static void unset(UUID player, String permission) {
        Map<String, Boolean> nodes = GRANTS.get(player);
        if (nodes != null) nodes.remove(permission);
    }

    public static void clear() {
        GRANTS.clear();
    }

    private static Boolean lookup(UUID player, String permission) {
        Map<String, Boolean> nodes = GRANTS.get(player);
        if (nodes == null) return null;
        Boolean exact = nodes.get(permission);
        if (exact != null) return exact;
        // Most specific wildcard first: a.b.c -> a.b.* -> a.* -> *
        String node = permission;
        int dot;
        while ((dot = node.lastIndexOf('.')) > 0) {
            node = node.substring(0, dot);
            Boolean wild = nodes.get(node + ".*");
            if (wild != null) return wild;
        }
        return nodes.get("*");
    }
}
