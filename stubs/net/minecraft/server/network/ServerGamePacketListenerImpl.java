// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's play-phase link; it attaches
// itself to the player as `connection`, hands outgoing packets to the player's Connection, passes
// mod payloads from the client to the loaders' handlers, and plays the client's item uses on blocks
// and menu clicks and closes.
package net.minecraft.server.network;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerGamePacketListener");

    /**
     * Handlers of mod payloads arriving from a client (the loader stand-ins register theirs; the
     * real loaders patch this listener). A handler returns true when the payload was its own.
     */
    public static final List<BiPredicate<ServerPlayer, CustomPacketPayload>> PAYLOAD_HANDLERS =
            new CopyOnWriteArrayList<>();

    private final MinecraftServer server;
    private final Connection connection;
    public final ServerPlayer player;
    private final CommonListenerCookie cookie;
    /** Payload channels the client said it can receive. */
    private final Set<Identifier> channels = ConcurrentHashMap.newKeySet();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
                                        CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        this.cookie = cookie;
        connection.setListener(this);
        player.connection = this;
    }

    public MinecraftServer server() {
        return server;
    }

    public Connection getConnection() {
        return connection;
    }

    public CommonListenerCookie cookie() {
        return cookie;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        CustomPacketPayload payload = packet.payload();
        for (BiPredicate<ServerPlayer, CustomPacketPayload> handler : PAYLOAD_HANDLERS) {
            if (handler.test(player, payload)) {
                return;
            }
        }
        LOGGER.warn("Unknown custom payload {} from {}", payload.type().id(), player.getGameProfile().name());
    }

    /** Game packets are handled on the server thread; one arriving elsewhere is queued there. */
    private boolean onServerThread(Runnable handle) {
        if (server.isSameThread()) return true;
        server.execute(handle);
        return false;
    }

    /** As the game does: the block's reaction to the held item, then to an empty hand, then the item's own use. */
    @Override
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        if (!onServerThread(() -> handleUseItemOn(packet))) return;
        BlockHitResult hit = packet.hitResult();
        InteractionHand hand = packet.hand();
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        boolean bypass = player.isSecondaryUseActive()
                && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            InteractionResult result = state.useItemOn(stack, player.level(), player, hand, hit);
            if (result.consumesAction()) return;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND
                    && state.useWithoutItem(player.level(), player, hit).consumesAction()) return;
        }
        if (!stack.isEmpty()) stack.useOn(new UseOnContext(player, hand, hit));
    }

    @Override
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        if (!onServerThread(() -> handleContainerClick(packet))) return;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != packet.containerId() || !menu.stillValid(player)) return;
        menu.clicked(packet.slot(), packet.button(), packet.clickType(), player);
        menu.broadcastChanges();
    }

    @Override
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (!onServerThread(() -> handleContainerClose(packet))) return;
        if (player.containerMenu != null && player.containerMenu.containerId == packet.containerId()) {
            player.doCloseContainer();
        }
    }

    /** Records the payload channels the client announced (its side of channel negotiation). */
    public void addChannels(Collection<Identifier> ids) {
        channels.addAll(ids);
    }

    /** Whether the client announced it can receive payloads of this type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return hasChannel(type.id());
    }

    public boolean hasChannel(Identifier id) {
        return channels.contains(id);
    }

    /** Moves the player to the given place and facing. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }
}
