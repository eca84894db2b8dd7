// Stand-in for Minecraft's NameAndId: a player's UUID with their name.
package net.minecraft.server.players;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public record NameAndId(UUID id, String name) {
    public NameAndId(GameProfile profile) {
        this(profile.id(), profile.name());
    }
}
