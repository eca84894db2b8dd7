package dev.galranex.pipster.compat.permissions;

import dev.galranex.pipster.PipsterPermissions;

import me.lucko.fabric.api.permissions.v0.Permissions;

/**
 * fabric-permissions-api consumer: installs a permission tool that checks
 * {@code pipster.<node>} nodes.
 */
public final class FabricPermissionsCompat {
    private FabricPermissionsCompat() {
    }

    /**
     * Every Pipster permission check goes to fabric-permissions-api as "pipster.<node>", with
     * operatorFallback passed through as the default result.
     */
    public static void init() {
        PipsterPermissions.installTool(
                (p, node, operatorFallback) -> Permissions.check(p,
                        "pipster." + node, operatorFallback));
    }
}
