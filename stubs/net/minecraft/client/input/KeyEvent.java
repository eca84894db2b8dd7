// Stand-in for Minecraft's KeyEvent: a key press (GLFW key codes: Escape 256, Enter 257, Backspace 259...).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
