// Stand-in for Minecraft's PermissionSet: what a player or command source may do.
package net.minecraft.server.permissions;

public interface PermissionSet {
    PermissionSet NO_PERMISSIONS = permission -> false;
    PermissionSet ALL_PERMISSIONS = permission -> true;

    boolean hasPermission(Permission permission);

    /** The set of an operator level (0 = none .. 4 = owner): grants every command level up to it. */
    static PermissionSet forLevel(int level) {
        PermissionLevel own = PermissionLevel.byId(level);
        return new PermissionSet() {
            @Override
            public boolean hasPermission(Permission permission) {
                return permission instanceof Permission.HasCommandLevel p && own.isEqualOrHigherThan(p.level());
            }

            @Override
            public String toString() {
                return "PermissionSet[level " + own.id() + "]";
            }
        };
    }
}
