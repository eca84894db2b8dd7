// Stand-in for Minecraft's Connection: the netty handler at the end of a channel; sends packets into the
// channel and hands received ones to its PacketListener.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(Connection.class);

    private final PacketFlow receiving;
    private final Queue<Packet<?>> pending = new ConcurrentLinkedQueue<>();
    private volatile Channel channel;
    private volatile PacketListener packetListener;
    private volatile Component disconnectReason;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    public PacketFlow getSending() {
        return receiving.getOpposite();
    }

    public void setListener(PacketListener listener) {
        this.packetListener = listener;
    }

    public PacketListener getPacketListener() {
        return packetListener;
    }

    public Channel channel() {
        return channel;
    }

    public boolean isConnected() {
        Channel ch = channel;
        return ch != null && ch.isOpen();
    }

    public Component getDisconnectedReason() {
        return disconnectReason;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        channel = ctx.channel();
        flushPending();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Only the channel is cleared here, whereas Minecraft's Connection disconnects with an
        // end-of-stream reason when its channel goes inactive, so in this stub
        // getDisconnectedReason stays null after the remote side closes.
        super.channelInactive(ctx);
        channel = null;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet<?> packet) {
        PacketListener listener = packetListener;
        if (listener == null || !listener.isAcceptingMessages()) {
            LOGGER.debug("Dropping {}: no listener accepting messages", packet);
            return;
        }
        handle(packet, listener);
    }

    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void handle(Packet<T> packet, PacketListener listener) {
        packet.handle((T) listener);
    }

    /** Writes the packet into the channel; packets sent before the channel is active wait for it. */
    public void send(Packet<?> packet) {
        if (isConnected()) {
            flushPending();
            channel.writeAndFlush(packet);
        } else if (disconnectReason == null) {
            pending.add(packet);
        }
    }

    private void flushPending() {
        Channel ch = channel;
        for (Packet<?> p = pending.poll(); p != null && ch != null; p = pending.poll()) {
            ch.writeAndFlush(p);
        }
    }

    public void disconnect(Component reason) {
        disconnectReason = reason;
        Channel ch = channel;
        if (ch != null && ch.isOpen()) {
            ch.close();
        }
    }
}
