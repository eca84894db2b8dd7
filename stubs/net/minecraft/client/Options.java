// Stand-in for Minecraft's Options: the client settings the stand-in uses.
package net.minecraft.client;

public class Options {
    /** F1: the HUD is not drawn. */
    public boolean hideGui;
    /** Window pixels per GUI unit. */
    public int guiScale = 2;
}
