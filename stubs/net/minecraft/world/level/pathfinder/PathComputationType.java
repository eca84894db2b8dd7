// Stand-in for Minecraft's PathComputationType: which kind of mob path is asked about.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND, WATER, AIR
}
