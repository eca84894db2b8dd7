// Stand-in for Minecraft's MouseButtonEvent: a mouse button press at a point in GUI coordinates
// (button 0 left, 1 right, 2 middle).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
