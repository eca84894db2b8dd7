// Stand-in for NeoForge's PermissionType: the value type of a permission node.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionType<T> {
    private final Class<T> typeClass;
    private final String name;

    PermissionType(Class<T> typeClass, String name) {
        this.typeClass = typeClass;
        this.name = name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    @Override
    public String toString() {
        return name;
    }
}
