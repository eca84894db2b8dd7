/*
 * Adapts a NeoForge item handler to the endpoint contract, working slot by slot on ItemKey
 * requests and ignoring any other key type. The simulated and real insert paths share insertAll,
 * which offers stacks no larger than the item's max stack size. Extraction walks matching slots
 * until the requested amount is reached. Scanning resumes from a slot cursor and charges the
 * WorkBudget one slot at a time.
 */
package dev.galranex.pipster.neoforge.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.LegacyEndpoint;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.resource.ItemKey;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** Bridges NeoForge {@link IItemHandler} into a Pipster item endpoint. */
public record ItemHandlerEndpoint(IItemHandler h) implements LegacyEndpoint {
    @Override public ResourceDomain domain() { return ResourceDomain.ITEM; }
    // First pass fills slots already holding the item, second pass fills empty slots.
    private long insertAll(ResourceKey key, long maxAmount, boolean simulate) {
        if (!(key instanceof ItemKey itemKey) || maxAmount <= 0L) return 0L;
        // The max stack size is clamped to between 1 and Integer.MAX_VALUE, so the int cast is
        // exact and each offer holds at least one item.
        int stackLimit = (int) Math.max(1L, Math.min(Integer.MAX_VALUE, itemKey.maxStackSize()));
        long remaining = maxAmount;
        int slots = h.getSlots();
        for (int pass = 0; pass < 2 && remaining > 0L; pass++) {
            for (int slot = 0; slot < slots && remaining > 0L; slot++) {
                ItemStack current = h.getStackInSlot(slot);
                boolean match = !current.isEmpty() && itemKey.matches(current);
                boolean eligible = pass == 0 ? match : current.isEmpty();
                if (!eligible) continue;
                ItemStack proposed = itemKey.toStack((int) Math.min(remaining, stackLimit));
                ItemStack rejected = h.insertItem(slot, proposed, simulate);
                int accepted = proposed.getCount() - (rejected.isEmpty() ? 0 : rejected.getCount());
                // The accepted count is the offered count minus what the handler hands back. For
                // example, with maxAmount 100 and a stack limit of 64, a slot that takes 54 of a
                // 64 offer leaves remaining at 46, which is then offered to the next eligible
                // slot.
                if (accepted > 0) remaining -= accepted;
            }
        }
        // Returns the total accepted across both passes; in simulate mode each slot is judged
        // against its current contents.
        return maxAmount - remaining;
    }

    @Override public long simulateInsert(ResourceKey key, long maxAmount) { return insertAll(key, maxAmount, true); }
    @Override public long insert(ResourceKey key, long maxAmount) { return insertAll(key, maxAmount, false); }
    @Override public long simulateExtract(ResourceKey key, long maxAmount) {
        if (!(key instanceof ItemKey itemKey) || maxAmount <= 0L) return 0L;
        long extracted = 0L;
        for (int slot = 0; slot < h.getSlots() && extracted < maxAmount; slot++) {
            // Only slots already holding the key's item are drained, and the requested count is
            // clamped to int range.
            if (!itemKey.matches(h.getStackInSlot(slot))) continue;
            ItemStack result = h.extractItem(slot, (int) Math.min(maxAmount - extracted, Integer.MAX_VALUE), true);
            // A simulated result counts only when it still matches the key.
            if (itemKey.matches(result)) extracted += result.getCount();
        }
        return extracted;
    }
    @Override public void extract(ResourceKey key, long maxAmount, ExtractSink sink) {
        if (!(key instanceof ItemKey itemKey) || maxAmount <= 0L) return;
        long extracted = 0L;
        for (int slot = 0; slot < h.getSlots() && extracted < maxAmount; slot++) {
            if (!itemKey.matches(h.getStackInSlot(slot))) continue;
            ItemStack stack = h.extractItem(slot, (int) Math.min(maxAmount - extracted, Integer.MAX_VALUE), false);
            if (!stack.isEmpty()) {
                // The sink gets the key of the stack actually removed, while only matching stacks
                // count toward maxAmount.
                sink.accept(ItemKey.of(stack), stack.getCount());
                if (itemKey.matches(stack)) extracted += stack.getCount();
            }
        }
    }
    @Override public int scan(int cursor, ResourceScanner scanner, WorkBudget budget) {
        int slots = h.getSlots();
        for (int slot = cursor; slot < slots; slot++) {
            if (!budget.visitSlots(1)) return slot;
            ItemStack stack = h.getStackInSlot(slot);
            // When the budget is refused, the unvisited slot is returned. A false from the scanner
            // returns the next slot, or 0 after the last one. Empty slots are skipped.
            if (!stack.isEmpty() && !scanner.visit(ItemKey.of(stack), stack.getCount())) return slot + 1 >= slots ? 0 : slot + 1;
        }
        return 0;
    }

    @Override public long amountOf(ResourceKey key, WorkBudget budget) {
        if (!(key instanceof ItemKey target)) return 0L;
        // INCOMPLETE signals that the budget ran out before counting
        if (!budget.visitSlots(h.getSlots())) return INCOMPLETE;
        // The full slot count is charged before counting, so the loop runs without further budget
        // checks.
        long total = 0L;
        for (int slot = 0; slot < h.getSlots(); slot++) {
            ItemStack stack = h.getStackInSlot(slot);
            if (target.matches(stack)) total += stack.getCount();
        }
        return total;
    }
}
