/*
 * Persists the shared channel registry in the overworld's data storage as an NBT compound that
 * holds a schema number and a list of channel records. read builds a fresh instance, parses each
 * record, logs and drops any record that throws, and loads the rest into its registry. write
 * exports the registry back into the same layout. The constructor connects the registry's dirty
 * listener to setDirty, so any registry change marks the data for saving.
 */
package dev.galranex.pipster.transport;

import com.mojang.serialization.Codec;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.tesseract.ChannelRegistry;
import dev.galranex.pipster.core.tesseract.Visibility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Overworld-scoped persistence for Tesseract channels. The whole {@link ChannelRegistry} round-trips as
 * one codec; channel ids and owners are stored as UUIDs. Unreadable records are logged and skipped.
 */
public final class ChannelSavedData extends SavedData {
	/**
	 * Stored under "schema_version" on every write.
	 */
	public static final int SCHEMA = 1;

	/**
	 * New channel ids come from random UUIDs.
	 */
	final ChannelRegistry registry = new ChannelRegistry(UUID::randomUUID);

	/**
	 * Every save and load goes through read and write via this mapping from the raw CompoundTag.
	 */
	public static final Codec<ChannelSavedData> CODEC = CompoundTag.CODEC.xmap(
			ChannelSavedData::read, ChannelSavedData::write);
	public static final SavedDataType<ChannelSavedData> TYPE = new SavedDataType<>(
			Identifier.withDefaultNamespace("pipster_channels"),
			ChannelSavedData::new, CODEC, null);

	public ChannelSavedData() {
		// Runs on every construction, including inside read, so edits made after loading still
		// mark the data dirty.
		registry.setDirtyListener(this::setDirty);
	}

	static ChannelRegistry load(MinecraftServer server) {
		// computeIfAbsent returns the stored overworld data, decoding it with CODEC, or a new
		// empty instance, so every dimension shares one registry.
		return server.overworld().getDataStorage().computeIfAbsent(TYPE).registry;
	}

	private static ChannelSavedData read(CompoundTag tag) {
		ChannelSavedData d = new ChannelSavedData();
		List<ChannelRegistry.ChannelRecord> records = new ArrayList<>();
		ListTag list = tag.getListOrEmpty("channels");
		for (int i = 0; i < list.size(); i++) {
			CompoundTag c = list.getCompoundOrEmpty(i);
			try {
				// A missing invited list becomes an empty mutable list instead of failing the
				// record.
				List<UUID> invited = new ArrayList<>(c.read("invited", UUIDUtil.CODEC.listOf())
						.orElse(List.of()));
				// A missing id or owner makes orElseThrow throw, and an unknown visibility name
				// makes valueOf throw, so such a record is skipped.
				records.add(new ChannelRegistry.ChannelRecord(
						c.read("id", UUIDUtil.CODEC).orElseThrow(),
						ResourceKind.bySerializedName(c.getStringOr("kind", "")),
						c.read("owner", UUIDUtil.CODEC).orElseThrow(),
						c.getStringOr("name", ""),
						Visibility.valueOf(c.getStringOr("visibility", "PRIVATE")),
						invited));
			} catch (RuntimeException e) {
				// Only RuntimeException is caught, so one bad record drops itself and not the
				// whole list.
				Pipster.LOGGER.error("Skipping unreadable tesseract channel record {}: {}", c, e.toString());
			}
		}
		d.registry.load(records);
		return d;
	}

	private CompoundTag write() {
		CompoundTag tag = new CompoundTag();
		tag.putInt("schema_version", SCHEMA);
		ListTag list = new ListTag();
		for (ChannelRegistry.ChannelRecord r : registry.export()) {
			CompoundTag c = new CompoundTag();
			c.store("id", UUIDUtil.CODEC, r.id());
			c.putString("kind", r.kind().serializedName());
			c.store("owner", UUIDUtil.CODEC, r.owner());
			c.putString("name", r.name());
			c.putString("visibility", r.visibility().name());
			c.store("invited", UUIDUtil.CODEC.listOf(), r.invited());
			list.add(c);
		}
		tag.put("channels", list);
		return tag;
	}
}
