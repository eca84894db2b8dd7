// Stand-in for Minecraft's DataComponentGetter: read access to data components by type.
package net.minecraft.core.component;

public interface DataComponentGetter {
    /** The component's value, or null when absent. */
    <T> T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }
}
