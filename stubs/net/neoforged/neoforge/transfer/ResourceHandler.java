// Stand-in for NeoForge's ResourceHandler (transfer API): indexed storage of resources with
// transactional insert/extract; the index-free forms spread over the indices.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    int insert(int index, T resource, int amount, TransactionContext transaction);

    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Fills indices already holding the resource first, then empty ones. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        int done = 0;
        for (int pass = 0; pass < 2 && done < amount; pass++) {
            for (int i = 0; i < size() && done < amount; i++) {
                T held = getResource(i);
                if (pass == 0 ? resource.equals(held) : held.isEmpty()) {
                    done += insert(i, resource, amount - done, transaction);
                }
            }
        }
        return done;
    }

    default int extract(T resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        int done = 0;
        for (int i = 0; i < size() && done < amount; i++) {
            if (resource.equals(getResource(i))) done += extract(i, resource, amount - done, transaction);
        }
        return done;
    }
}
