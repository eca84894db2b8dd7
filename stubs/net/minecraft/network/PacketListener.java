// Stand-in for Minecraft's PacketListener: the side object a Connection hands received packets to.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public interface PacketListener {
    PacketFlow flow();

    default boolean isAcceptingMessages() {
        return true;
    }
}
