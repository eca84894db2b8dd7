// Stand-in for Minecraft's LootItemFunction: transforms a dropped stack; its codec is registered in
// BuiltInRegistries.LOOT_FUNCTION_TYPE under the id used as "function" in loot table JSON.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {
    MapCodec<? extends LootItemFunction> codec();
}
