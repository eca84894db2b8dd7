package dev.galranex.pipster.core.util;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Primitive long-keyed open-addressing hash map (linear probing, backward-shift
 * deletion, never shrinks). The empty-slot marker is a separate boolean array,
 * not a sentinel key, so every long, including {@code BlockPos.ZERO.asLong()},
 * is a valid key.
 */
public final class LongObjMap<V> {
    private static final float LOAD = 0.6f;
    private long[] keys;
    private Object[] vals;
    private boolean[] used; // separate from sentinel: 0L is a valid packed BlockPos
    private int size;
    private int mask;

    public LongObjMap() { this(16); }

    public LongObjMap(int expected) {
        // Capacity is the next power of two above expected / LOAD, so mask works as a modulus.
        // Expected 16 gives 26, then 25, then 16, then 32. Expected 0 gives the minimum of 4.
        int cap = Integer.highestOneBit(Math.max(4, (int) (expected / LOAD)) - 1) << 1;
        alloc(cap);
    }

    private void alloc(int cap) {
        keys = new long[cap];
        vals = new Object[cap];
        used = new boolean[cap];
        mask = cap - 1;
    }

    // Fibonacci hashing: packed positions are highly regular, need real mixing.
    private static int mix(long k) {
        long h = k * 0x9E3779B97F4A7C15L;
        // Folds the high half into the low bits, because only the bits under mask pick the slot.
        return (int) (h ^ (h >>> 32));
    }

    // Returns the found slot index, or, if absent, -(insertionSlot + 1).
    private int find(long k) {
        int i = mix(k) & mask;
        // This ends because the load limit always leaves at least one free slot.
        while (used[i]) {
            if (keys[i] == k) return i;
            i = (i + 1) & mask;
        }
        // -1 - i is negative for every slot, including slot 0, which maps to -1.
        return -1 - i;
    }

    public int size() { return size; }
    public boolean isEmpty() { return size == 0; }

    @SuppressWarnings("unchecked")
    public V get(long k) {
        int i = find(k);
        return i >= 0 ? (V) vals[i] : null;
    }

    public boolean containsKey(long k) { return find(k) >= 0; }

    @SuppressWarnings("unchecked")
    public V put(long k, V v) {
        int i = find(k);
        if (i >= 0) {
            V old = (V) vals[i];
            vals[i] = v;
            return old;
        }
        // Grows before inserting. A 32-slot table holds 19 entries; the 20th doubles it to 64.
        if (size + 1 > (mask + 1) * LOAD) {
            rehash((mask + 1) << 1);
            i = find(k); // re-find: rehash invalidated slot indices
        }
        int slot = -1 - i;
        used[slot] = true;
        keys[slot] = k;
        vals[slot] = v;
        size++;
        return null;
    }

    @SuppressWarnings("unchecked")
    public V remove(long k) {
        int i = find(k);
        if (i < 0) return null;
        V old = (V) vals[i];
        // Backward-shift deletion: no tombstones, probe chains stay valid.
        int hole = i;
        int j = i;
        while (true) {
            j = (j + 1) & mask;
            if (!used[j]) break;
            int ideal = mix(keys[j]) & mask;
            // Moves the entry at j into the hole only when its ideal slot is not cyclically within
            // (hole, j]. Otherwise the move would put it before its ideal slot and find() would
            // miss it. The two branches cover j wrapping past the end of the array.
            boolean shift = hole <= j ? (ideal <= hole || ideal > j) : (ideal <= hole && ideal > j);
            if (shift) {
                keys[hole] = keys[j];
                vals[hole] = vals[j];
                hole = j;
            }
        }
        // The final hole is freed, and its value is nulled so the map no longer references it.
        used[hole] = false;
        vals[hole] = null;
        size--;
        return old;
    }

    private void rehash(int cap) {
        long[] ok = keys;
        Object[] ov = vals;
        boolean[] ou = used;
        alloc(cap);
        // Reset because each reinsertion below counts itself again.
        size = 0;
        for (int i = 0; i < ok.length; i++) {
            if (ou[i]) {
                // Keys are unique, so find() on the new table always misses and returns an
                // insertion slot.
                int slot = -1 - find(ok[i]);
                used[slot] = true;
                keys[slot] = ok[i];
                vals[slot] = ov[i];
                size++;
            }
        }
    }

    public void clear() {
        // Capacity is kept. Stale keys can stay because used alone decides occupancy.
        Arrays.fill(used, false);
        Arrays.fill(vals, null);
        size = 0;
    }

    @SuppressWarnings("unchecked")
    public void forEachValue(Consumer<? super V> c) {
        // Visits entries in slot order, not insertion order.
        for (int i = 0; i < used.length; i++) {
            if (used[i]) c.accept((V) vals[i]);
        }
    }

    @SuppressWarnings("unchecked")
    public void forEach(Entry<? super V> c) {
        for (int i = 0; i < used.length; i++) {
            if (used[i]) c.accept(keys[i], (V) vals[i]);
        }
    }

    public interface Entry<V> {
        void accept(long key, V value);
    }
}
