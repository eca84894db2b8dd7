// Stand-in for Minecraft's LootPool: rolls weighted entries (minecraft:item / minecraft:empty) under
// conditions, then applies functions. Read from loot table JSON.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Only item and empty entries, the survives_explosion condition and constant or uniform roll
 * counts are read here; Minecraft's pools also take other entry types, conditions and number
 * providers, which throw in this stub, and bonus_rolls and entry quality, which luck scales there
 * and which are ignored here.
 */
public class LootPool {
    private final JsonElement rolls;
    private final List<Entry> entries;
    private final Predicate<LootContext> condition;
    private final List<LootItemFunction> functions;

    /** One weighted entry; a null item is minecraft:empty. */
    private record Entry(Item item, int weight, Predicate<LootContext> condition, List<LootItemFunction> functions) {}

    private LootPool(JsonElement rolls, List<Entry> entries, Predicate<LootContext> condition, List<LootItemFunction> functions) {
        this.rolls = rolls;
        this.entries = entries;
        this.condition = condition;
        this.functions = functions;
    }

    static LootPool fromJson(JsonObject json) {
        List<Entry> entries = new ArrayList<>();
        for (JsonElement e : array(json, "entries")) {
            JsonObject o = e.getAsJsonObject();
            String type = Identifier.parse(o.get("type").getAsString()).toString();
            Item item = switch (type) {
                case "minecraft:item" -> {
                    Identifier id = Identifier.parse(o.get("name").getAsString());
                    yield BuiltInRegistries.ITEM.getOptional(id)
                            .orElseThrow(() -> new JsonParseException("Unknown item " + id));
                }
                case "minecraft:empty" -> null;
                default -> throw new JsonParseException("Unsupported loot entry type " + type);
            };
            int weight = o.has("weight") ? o.get("weight").getAsInt() : 1;
            entries.add(new Entry(item, weight, conditions(o), functions(o)));
        }
        if (!json.has("rolls")) throw new JsonParseException("Loot pool without rolls");
        return new LootPool(json.get("rolls"), entries, conditions(json), functions(json));
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    static Predicate<LootContext> conditions(JsonObject json) {
        Predicate<LootContext> all = ctx -> true;
        for (JsonElement e : array(json, "conditions")) {
            String type = Identifier.parse(e.getAsJsonObject().get("condition").getAsString()).toString();
            if (!type.equals("minecraft:survives_explosion")) throw new JsonParseException("Unsupported loot condition " + type);
            all = all.and(ctx -> {
                Float radius = ctx.getOptional(LootContextParams.EXPLOSION_RADIUS);
                return radius == null || ctx.random.nextFloat() <= 1.0F / radius;
            });
        }
        return all;
    }

    static List<LootItemFunction> functions(JsonObject json) {
        List<LootItemFunction> out = new ArrayList<>();
        for (JsonElement e : array(json, "functions")) {
            JsonObject o = e.getAsJsonObject();
            Identifier id = Identifier.parse(o.get("function").getAsString());
            MapCodec<? extends LootItemFunction> codec = BuiltInRegistries.LOOT_FUNCTION_TYPE.getOptional(id)
                    .orElseThrow(() -> new JsonParseException("Unknown loot function " + id));
            LootItemFunction f = codec.codec().parse(JsonOps.INSTANCE, o).getOrThrow();
            Predicate<LootContext> when = conditions(o);
            out.add(new LootItemFunction() {
                @Override
                public ItemStack apply(ItemStack stack, LootContext ctx) {
                    return when.test(ctx) ? f.apply(stack, ctx) : stack;
                }

                @Override
                public MapCodec<? extends LootItemFunction> codec() {
                    return f.codec();
                }
            });
        }
        return out;
    }

    static Consumer<ItemStack> decorate(List<LootItemFunction> functions, Consumer<ItemStack> out, LootContext ctx) {
        if (functions.isEmpty()) return out;
        return stack -> {
            for (LootItemFunction f : functions) stack = f.apply(stack, ctx);
            out.accept(stack);
        };
    }

    /** A number provider: a plain number, {"type":"minecraft:constant","value":n} or a uniform min/max. */
    private static int rollCount(JsonElement json, LootContext ctx) {
        if (json.isJsonPrimitive()) return Math.round(json.getAsFloat());
        JsonObject o = json.getAsJsonObject();
        String type = o.has("type") ? Identifier.parse(o.get("type").getAsString()).toString() : "minecraft:uniform";
        return switch (type) {
            case "minecraft:constant" -> Math.round(o.get("value").getAsFloat());
            case "minecraft:uniform" -> {
                int min = rollCount(o.get("min"), ctx);
                int max = rollCount(o.get("max"), ctx);
                yield min >= max ? min : min + ctx.random.nextInt(max - min + 1);
            }
            default -> throw new IllegalStateException("Unsupported number provider " + type);
        };
    }

    void addRandomItems(Consumer<ItemStack> output, LootContext ctx) {
        if (!condition.test(ctx)) return;
        Consumer<ItemStack> out = decorate(functions, output, ctx);
        int rolls = rollCount(this.rolls, ctx);
        for (int i = 0; i < rolls; i++) {
            List<Entry> live = new ArrayList<>();
            int total = 0;
            for (Entry e : entries) {
                if (e.weight() > 0 && e.condition().test(ctx)) {
                    live.add(e);
                    total += e.weight();
                }
            }
            if (total == 0) continue;
            int pick = ctx.random.nextInt(total);
            for (Entry e : live) {
                pick -= e.weight();
                if (pick < 0) {
                    if (e.item() != null) decorate(e.functions(), out, ctx).accept(new ItemStack(e.item()));
                    break;
                }
            }
        }
    }
}
