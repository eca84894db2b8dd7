// Stand-in for Minecraft's HolderSet: an ordered set of holders, either listed directly or a named
// tag bound by the tag loader.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    Optional<TagKey<T>> unwrapKey();

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    default int size() {
        return contents().size();
    }

    default Holder<T> get(int i) {
        return contents().get(i);
    }

    default boolean contains(Holder<T> h) {
        for (Holder<T> c : contents()) {
            // Matches a holder by identity or by an identical value, so a direct holder of a
            // registered value also counts as contained. Minecraft's named sets instead ask the
            // holder for its own tags.
            if (c == h || c.value() == h.value()) return true;
        }
        return false;
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return new HolderSet<T>() {
            @Override
            public List<Holder<T>> contents() {
                return copy;
            }

            @Override
            public Optional<TagKey<T>> unwrapKey() {
                return Optional.empty();
            }

            @Override
            public String toString() {
                return "DirectSet" + copy;
            }
        };
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return direct(List.of(holders));
    }

    static <T> HolderSet<T> empty() {
        return direct(List.of());
    }

    /** A tag's contents, re-bound whenever tags are loaded. */
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        /**
         * Empty until bound. Minecraft's named set throws when an unbound tag's contents are read,
         * where this stub gives an empty list.
         */
        private volatile List<Holder<T>> contents = List.of();
        private volatile boolean bound;

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        void bind(List<Holder<T>> holders) {
            contents = List.copyOf(new ArrayList<>(holders));
            bound = true;
        }

        void unbind() {
            contents = List.of();
            bound = false;
        }

        /** False until the tag loader bound this tag (an unbound tag is empty). */
        public boolean isBound() {
            return bound;
        }

        @Override
        public List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents;
        }
    }
}
