// Stand-in for Minecraft's redstone Orientation: the direction of a neighbour update (front and up).
package net.minecraft.world.level.redstone;

import net.minecraft.core.Direction;

public record Orientation(Direction front, Direction up) {
    public static Orientation of(Direction front, Direction up) {
        return new Orientation(front, up);
    }
}
