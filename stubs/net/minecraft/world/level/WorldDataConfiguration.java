// Stand-in for Minecraft's WorldDataConfiguration: data packs and features of a new world (defaults only).
package net.minecraft.world.level;

public record WorldDataConfiguration(java.util.List<String> enabledPacks) {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration(java.util.List.of("vanilla"));
}
