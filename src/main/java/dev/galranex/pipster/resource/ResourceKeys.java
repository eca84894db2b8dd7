/*
 * Saves resource buffer entries to NBT and loads them back, either through CompoundTag and ListTag
 * or through ValueOutput and ValueInput lists. Each entry is stored as a domain id "d", a resource
 * "id", an optional encoded patch "c", an optional SimpleKey component string "sc", an amount "a"
 * and flags "f". On loading, a key whose domain, id or patch cannot be resolved becomes an
 * UnresolvedKey that keeps the stored key fields, and saving such a key writes those fields back,
 * so the entry survives a save and load even while its resource is missing. Entries with no
 * positive amount are dropped on loading.
 */
package dev.galranex.pipster.resource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.gas.GasRegistry;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ResourceKeys {

    private ResourceKeys() {
    }

    public static CompoundTag write(ResourceBuffer.Entry e, HolderLookup.Provider regs) {
        ResourceKey key = e.key();
        CompoundTag t;
        if (key instanceof UnresolvedKey u) {
            // Copied so the putLong and putInt below do not change the tag held by the key.
            t = u.raw().copy();
        } else {
            t = new CompoundTag();
            t.putString("d", key.domain().id());
            t.putString("id", key.id());
            DataComponentPatch patch = patchOf(key);
            if (patch != null && !patch.isEmpty()) {
                RegistryOps<Tag> ops = regs.createSerializationContext(NbtOps.INSTANCE);
                // On an encode error the message is logged; if no partial result is left, "c" is
                // omitted and the components are lost on the next load.
                DataComponentPatch.CODEC.encodeStart(ops, patch)
                        .resultOrPartial(err -> Pipster.LOGGER.warn("Component encode: {}", err))
                        .ifPresent(c -> t.put("c", c));
            }
            if (key instanceof SimpleKey s && !s.components().isEmpty()) {
                t.putString("sc", s.components());
            }
        }
        // Amount and flags are written last, so they override any same-named fields copied from a
        // raw tag.
        t.putLong("a", e.amount());
        t.putInt("f", e.flags());
        return t;
    }

    public static ResourceBuffer.Entry read(CompoundTag t, HolderLookup.Provider regs) {
        long amount = t.getLongOr("a", 0);
        // A missing or non-positive amount yields null, which readBuffer skips.
        if (amount <= 0) return null;
        int flags = t.getIntOr("f", 0);
        // The raw copy drops amount and flags, so an UnresolvedKey keeps only key fields and write
        // adds the current amount and flags.
        CompoundTag raw = t.copy();
        raw.remove("a");
        raw.remove("f");
        DataComponentPatch patch = DataComponentPatch.EMPTY;
        boolean patchOk = true;
        if (t.contains("c")) {
            DataResult<DataComponentPatch> r = DataComponentPatch.CODEC
                    .parse(regs.createSerializationContext(NbtOps.INSTANCE), t.get("c"));
            // A patch that fails to parse makes the key unresolved, so the stored components are
            // kept rather than replaced by an empty patch.
            if (r.error().isPresent()) patchOk = false;
            else patch = r.getOrThrow();
        }
        // Missing string fields are read as empty strings.
        ResourceKey key = resolve(
                t.getStringOr("d", ""),
                t.getStringOr("id", ""),
                patch, patchOk, t.getStringOr("sc", ""), raw);
        return new ResourceBuffer.Entry(key, amount, flags);
    }

    public static ListTag writeBuffer(ResourceBuffer buf, HolderLookup.Provider regs) {
        ListTag list = new ListTag();
        for (ResourceBuffer.Entry e : buf.entries()) {
            list.add(write(e, regs));
        }
        return list;
    }

    public static List<ResourceBuffer.Entry> readBuffer(ListTag list, HolderLookup.Provider regs) {
        List<ResourceBuffer.Entry> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            // An element that is not a compound reads as an empty tag with no amount, so read
            // returns null for it.
            ResourceBuffer.Entry e = read(list.getCompoundOrEmpty(i), regs);
            if (e != null) out.add(e);
        }
        return out;
    }


    /**
     * Writes the same fields as write, but through the output's own store methods, without a
     * registry provider argument.
     */
    public static void writeBuffer(ResourceBuffer buf, ValueOutput.ValueOutputList list) {
        for (ResourceBuffer.Entry e : buf.entries()) {
            ValueOutput o = list.addChild();
            ResourceKey key = e.key();
            if (key instanceof UnresolvedKey u) {
                // Each raw field is stored as a plain tag through wrapCodec, so the saved entry
                // has the same shape as when it was read.
                for (String k : u.raw().keySet()) {
                    o.store(k, wrapCodec(), u.raw().get(k));
                }
            } else {
                o.putString("d", key.domain().id());
                o.putString("id", key.id());
                DataComponentPatch patch = patchOf(key);
                if (patch != null && !patch.isEmpty()) {
                    o.store("c", DataComponentPatch.CODEC, patch);
                }
                if (key instanceof SimpleKey s && !s.components().isEmpty()) {
                    o.putString("sc", s.components());
                }
            }
            o.putLong("a", e.amount());
            o.putInt("f", e.flags());
        }
    }

    /**
     * Passes tags through unchanged: decoding converts any Dynamic value into NBT, and encoding
     * wraps a tag in a Dynamic over NbtOps.
     */
    private static Codec<Tag> wrapCodec() {
        return Codec.PASSTHROUGH.xmap(
                d -> d.convert(NbtOps.INSTANCE).getValue(),
                t -> new Dynamic<>(NbtOps.INSTANCE, t));
    }

    public static List<ResourceBuffer.Entry> readBuffer(ValueInput.ValueInputList list) {
        List<ResourceBuffer.Entry> out = new ArrayList<>();
        for (ValueInput in : list) {
            long amount = in.getLongOr("a", 0);
            if (amount <= 0) continue;
            int flags = in.getIntOr("f", 0);
            String d = in.getStringOr("d", "");
            String id = in.getStringOr("id", "");
            // The raw tag is rebuilt from the key fields alone, so any other fields on the stored
            // entry are not kept.
            CompoundTag raw = new CompoundTag();
            raw.putString("d", d);
            raw.putString("id", id);
            // "c" is read twice: here as a raw tag for the unresolved fallback, and below as a
            // parsed patch.
            in.read("c", wrapCodec()).ifPresent(c -> raw.put("c", c));
            String sc = in.getStringOr("sc", "");
            if (!sc.isEmpty()) raw.putString("sc", sc);
            DataComponentPatch patch = DataComponentPatch.EMPTY;
            boolean patchOk = true;
            if (raw.contains("c")) {
                // An empty result means the patch failed to decode, which makes the key
                // unresolved.
                Optional<DataComponentPatch> p = in.read("c", DataComponentPatch.CODEC);
                if (p.isPresent()) patch = p.get();
                else patchOk = false;
            }
            ResourceKey key = resolve(d, id, patch, patchOk, sc, raw);
            out.add(new ResourceBuffer.Entry(key, amount, flags));
        }
        return out;
    }

    private static DataComponentPatch patchOf(ResourceKey key) {
        return key instanceof ItemKey ik ? ik.patch() :
                key instanceof FluidKey fk ? fk.patch() : null;
    }

    private static ResourceKey resolve(String domainId, String id,
                                       DataComponentPatch patch, boolean patchOk,
                                       String sc, CompoundTag raw) {
        ResourceDomain domain = ResourceDomain.byId(domainId);
        // An unknown domain id still gives a key, filed under ITEM, while raw keeps the original
        // "d" for writing back.
        if (domain == null) return new UnresolvedKey(ResourceDomain.ITEM, id, raw);
        if (!patchOk) return new UnresolvedKey(domain, id, raw);
        Identifier rl = Identifier.tryParse(id);
        return switch (domain.kind()) {
            case ITEM -> {
                // An id that does not parse, or names no registered item, leaves the key
                // unresolved.
                Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
                yield item == null ? new UnresolvedKey(domain, id, raw) : ItemKey.of(item, patch);
            }
            case FLUID -> fluidKey(domain, rl, patch, id, raw);
            // Energy keys ignore the id and patch and share one instance.
            case ENERGY -> SimpleKey.ENERGY;
            // FLUID_GAS goes through the fluid path. GAS ids registered in GasRegistry become
            // simple keys carrying the stored component string; anything else stays unresolved.
            case GAS -> domain == ResourceDomain.FLUID_GAS
                    ? fluidKey(domain, rl, patch, id, raw)
                    : domain == ResourceDomain.GAS && GasRegistry.get(id) != null
                    ? SimpleKey.of(domain, id).withComponents(sc)
                    : new UnresolvedKey(domain, id, raw);
        };
    }

    private static ResourceKey fluidKey(ResourceDomain domain, Identifier rl,
                                        DataComponentPatch patch, String id, CompoundTag raw) {
        Fluid f = rl == null ? null : BuiltInRegistries.FLUID.getOptional(rl).orElse(null);
        // The empty fluid counts as unknown.
        if (f == null || f == Fluids.EMPTY) return new UnresolvedKey(domain, id, raw);
        FluidKey k = FluidKey.of(f, patch);
        // FluidKey.of chooses the domain again from the gaseous tag, so a fluid stored as FLUID
        // that is now tagged gaseous stays unresolved instead of changing domain.
        return k.domain() == domain ? k : new UnresolvedKey(domain, id, raw);
    }

}
