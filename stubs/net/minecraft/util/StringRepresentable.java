// Stand-in for Minecraft's StringRepresentable: values (enum constants) with a lowercase saved name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
