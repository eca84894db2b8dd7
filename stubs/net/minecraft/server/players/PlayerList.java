// Stand-in for Minecraft's PlayerList: the players on the server and the op list (op levels by
// UUID); joining players are remembered in the server's user cache.
package net.minecraft.server.players;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerList");

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> ops = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * A player joins: linked to {@code connection} (when not null) through a new packet listener,
     * added to the list and to the user cache.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        if (connection != null) {
            new ServerGamePacketListenerImpl(server, connection, player, cookie);
        }
        server.services().nameToIdCache().add(player.nameAndId());
        players.add(player);
        LOGGER.info("{} joined the game", player.getGameProfile().name());
    }

    public void remove(ServerPlayer player) {
        if (players.remove(player)) {
            player.closeContainer();
            LOGGER.info("{} left the game", player.getGameProfile().name());
        }
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().name().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** Makes the player an operator at the server's operator level. */
    public void op(NameAndId who) {
        op(who, server.getOperatorUserPermissionLevel());
    }

    public void op(NameAndId who, int level) {
        ops.put(who.id(), level);
    }

    public void deop(NameAndId who) {
        ops.remove(who.id());
    }

    public boolean isOp(NameAndId who) {
        return ops.containsKey(who.id());
    }

    /** The player's op level, 0 when not an operator. */
    public int getOpLevel(NameAndId who) {
        return ops.getOrDefault(who.id(), 0);
    }
}
