// Stand-in for Fabric Transfer API's Storage: insert/extract under a transaction, iterable over its views.
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.Iterator;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> extends Iterable<StorageView<T>> {
    default boolean supportsInsertion() {
        return true;
    }

    /** Inserts up to maxAmount of resource (not blank); returns the amount inserted. */
    long insert(T resource, long maxAmount, TransactionContext transaction);

    default boolean supportsExtraction() {
        return true;
    }

    /** Extracts up to maxAmount of resource (not blank); returns the amount extracted. */
    long extract(T resource, long maxAmount, TransactionContext transaction);

    @Override
    Iterator<StorageView<T>> iterator();
}
