// Stand-in for Minecraft's PermissionLevel: the operator levels 0-4.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS;

    public int id() {
        return ordinal();
    }

    public boolean isEqualOrHigherThan(PermissionLevel other) {
        return ordinal() >= other.ordinal();
    }

    public static PermissionLevel byId(int id) {
        return values()[Math.max(0, Math.min(id, OWNERS.ordinal()))];
    }
}
