// Stand-in for Fabric API's FakePlayer: a server player with no client behind it, for machines acting in a level.
package net.fabricmc.fabric.api.entity;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;

public class FakePlayer extends ServerPlayer {
    private static final GameProfile DEFAULT_PROFILE = new GameProfile(
            UUID.nameUUIDFromBytes("fabric:fake_player".getBytes(StandardCharsets.UTF_8)), "[Fabric Fake Player]");
    private static final Map<ServerLevel, Map<GameProfile, FakePlayer>> PLAYERS = new WeakHashMap<>();

    protected FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile, CommonListenerCookie.createInitial(profile, false).clientInformation());
    }

    public static FakePlayer get(ServerLevel level) {
        return get(level, DEFAULT_PROFILE);
    }

    /** One fake player per level and profile. */
    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        synchronized (PLAYERS) {
            return PLAYERS.computeIfAbsent(level, l -> new java.util.HashMap<>())
                    .computeIfAbsent(profile, p -> new FakePlayer(level, p));
        }
    }
}
