// Stand-in for Minecraft's WorldDimensions: the dimensions a preset creates (by generator name only).
package net.minecraft.world.level.levelgen;

public record WorldDimensions(String generator) {
}
