package dev.galranex.pipster.api.gas;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of gas types. Register everything during mod initialisation, then
 * {@link #freeze()}. Registering an id again with a different definition is
 * rejected.
 */
public final class GasRegistry {
    private static final Map<String, GasType> TYPES = new LinkedHashMap<>();
    private static volatile boolean frozen = false;

    private GasRegistry() {
    }

    /**
     * Register a gas type.
     *
     * @throws IllegalStateException if the registry is frozen or the id is
     *                               already bound to a different unit
     */
    public static synchronized GasType register(GasType type) {
        if (frozen) {
            throw new IllegalStateException("GasRegistry is frozen; register gases during mod initialisation");
        }
        // putIfAbsent keeps the first registration. Registering an equal GasType again (same id
        // and unit) is accepted and returns the argument, so repeated identical registration is
        // harmless.
        GasType old = TYPES.putIfAbsent(type.id(), type);
        if (old != null && !old.equals(type)) {
            throw new IllegalStateException("Gas already registered with different unit: " + type.id());
        }
        return type;
    }

    public static synchronized GasType get(String id) {
        return TYPES.get(id);
    }

    public static synchronized Collection<GasType> all() {
        // This is a read-only view of the live map, not a copy. It iterates in registration order,
        // and gases added before freezing show up in views already handed out.
        return Collections.unmodifiableCollection(TYPES.values());
    }

    public static void freeze() {
        // Only new registrations are blocked. Lookups and all() keep working after freezing.
        frozen = true;
    }

    public static boolean isFrozen() {
        return frozen;
    }
}
