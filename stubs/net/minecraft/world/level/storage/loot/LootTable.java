// Stand-in for Minecraft's LootTable: pools plus table functions, read from data/*/loot_table JSON.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), List.of());

    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;

    private LootTable(List<LootPool> pools, List<LootItemFunction> functions) {
        this.pools = pools;
        this.functions = functions;
    }

    public static LootTable fromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        List<LootPool> pools = new ArrayList<>();
        if (o.has("pools")) for (JsonElement p : o.getAsJsonArray("pools")) pools.add(LootPool.fromJson(p.getAsJsonObject()));
        return new LootTable(List.copyOf(pools), LootPool.functions(o));
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        LootContext ctx = new LootContext(params, params.getLevel().getRandom());
        // Stacks reach the output whole here, where Minecraft's table splits one above its maximum
        // stack size into several; only empty stacks are held back.
        Consumer<ItemStack> out = LootPool.decorate(functions, stack -> {
            if (!stack.isEmpty()) output.accept(stack);
        }, ctx);
        for (LootPool pool : pools) pool.addRandomItems(out, ctx);
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        getRandomItems(params, out::add);
        return out;
    }
}
