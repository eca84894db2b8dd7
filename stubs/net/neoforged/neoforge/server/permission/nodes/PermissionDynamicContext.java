// Stand-in for NeoForge's PermissionDynamicContext: extra context passed to a permission query.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionDynamicContext<T> {
    private PermissionDynamicContext() {
    }
}
