/*
 * Answers filter queries about resource keys against the game registries: tag membership, whether
 * an id or tag exists, and a stable text form of component patches. Tag id strings are parsed into
 * TagKey values and cached, one map per kind, and each map is wiped once it grows past a limit.
 * tagEpoch is a counter raised by onTagsReloaded, so callers can tell when tag data changed.
 * Patches are encoded to NBT through the registry provider given at construction and written with
 * sorted compound keys, so equal patches give equal text.
 */
package dev.galranex.pipster.resource;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.gas.GasRegistry;
import dev.galranex.pipster.core.filter.ResourceIntrospector;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

public final class McIntrospector implements ResourceIntrospector {

    /**
     * A cache above this size is cleared whole rather than trimmed.
     */
    private static final int CACHE_LIMIT = 4096;

    private final HolderLookup.Provider registries;
    private final Map<String, TagKey<Item>> itemTags = new HashMap<>();
    private final Map<String, TagKey<Fluid>> fluidTags = new HashMap<>();
    /**
     * The tag caches are not cleared on reload; a TagKey holds only a registry and an id, and
     * membership is looked up afresh on each call.
     */
    private long tagEpoch;

    public McIntrospector(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public void onTagsReloaded() {
        tagEpoch++;
    }

    @Override
    public long tagEpoch() {
        return tagEpoch;
    }

    private TagKey<Item> itemTag(String id) {
        // The size is checked before inserting, so a map is cleared once it holds 4097 entries.
        if (itemTags.size() > CACHE_LIMIT) itemTags.clear();
        // computeIfAbsent stores nothing when the function returns null, so an unparsable id is
        // parsed again on every call.
        return itemTags.computeIfAbsent(id, s -> {
            Identifier rl = Identifier.tryParse(s);
            return rl == null ? null : TagKey.create(Registries.ITEM, rl);
        });
    }

    private TagKey<Fluid> fluidTag(String id) {
        if (fluidTags.size() > CACHE_LIMIT) fluidTags.clear();
        return fluidTags.computeIfAbsent(id, s -> {
            Identifier rl = Identifier.tryParse(s);
            return rl == null ? null : TagKey.create(Registries.FLUID, rl);
        });
    }

    @Override
    public boolean hasTag(ResourceKey key, String tagId) {
        // Only item and fluid keys are checked for tags; any other key, unresolved ones included,
        // gives false.
        if (key instanceof ItemKey ik) {
            TagKey<Item> t = itemTag(tagId);
            return t != null && ik.item().builtInRegistryHolder().is(t);
        }
        if (key instanceof FluidKey fk) {
            TagKey<Fluid> t = fluidTag(tagId);
            return t != null && fk.fluid().builtInRegistryHolder().is(t);
        }
        return false;
    }

    @Override
    public String componentsKey(ResourceKey key) {
        DataComponentPatch patch =
                key instanceof ItemKey ik ? ik.patch() :
                        key instanceof FluidKey fk ? fk.patch() : null;
        // Keys without a patch fall back to a SimpleKey's own component string, or to an empty
        // string.
        if (patch == null) return key instanceof SimpleKey s ? s.components() : "";
        return canonical(patch, registries);
    }

    // Stable text form of the patch: compound keys are written in sorted order.
    public static String canonical(DataComponentPatch patch, HolderLookup.Provider regs) {
        // An empty patch gives an empty string, the same as a key with no components.
        if (patch.isEmpty()) return "";
        Tag t = DataComponentPatch.CODEC
                .encodeStart(regs.createSerializationContext(NbtOps.INSTANCE), patch)
                .result().orElse(null);
        // Every patch that fails to encode maps to the same "?" string.
        if (t == null) return "?";
        StringBuilder sb = new StringBuilder();
        write(t, sb);
        return sb.toString();
    }

    /**
     * Walks the tag recursively: compounds in sorted key order, lists in their own order, and any
     * other tag through its toString; a compound with keys b and a is written as {a:...,b:...}.
     */
    private static void write(Tag t, StringBuilder sb) {
        if (t instanceof CompoundTag c) {
            List<String> keys = new ArrayList<>(c.keySet());
            // Sorting makes the text independent of the order in which the compound's keys were
            // inserted.
            Collections.sort(keys);
            sb.append('{');
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(keys.get(i)).append(':');
                write(c.get(keys.get(i)), sb);
            }
            sb.append('}');
        } else if (t instanceof ListTag l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                write(l.get(i), sb);
            }
            sb.append(']');
        } else {
            sb.append(t.toString());
        }
    }

    @Override
    public boolean isKnownId(ResourceDomain domain, String id) {
        Identifier rl = Identifier.tryParse(id);
        if (rl == null) return false;
        // Energy ids are always accepted. FLUID_GAS ids are looked up among fluids, and other gas
        // domains in GasRegistry.
        return switch (domain.kind()) {
            case ITEM -> BuiltInRegistries.ITEM.containsKey(rl);
            case FLUID -> BuiltInRegistries.FLUID.containsKey(rl);
            case GAS -> domain == ResourceDomain.FLUID_GAS
                    ? BuiltInRegistries.FLUID.containsKey(rl)
                    : GasRegistry.get(id) != null;
            case ENERGY -> true;
        };
    }

    @Override
    public boolean isKnownTag(ResourceDomain domain, String tagId) {
        // Gas domains look up fluid tags, so gas tags are checked against the fluid registry;
        // energy has no tags.
        return switch (domain.kind()) {
            case ITEM -> {
                TagKey<Item> t = itemTag(tagId);
                yield t != null && BuiltInRegistries.ITEM.get(t).isPresent();
            }
            case FLUID, GAS -> {
                TagKey<Fluid> t = fluidTag(tagId);
                yield t != null && BuiltInRegistries.FLUID.get(t).isPresent();
            }
            case ENERGY -> false;
        };
    }

}
