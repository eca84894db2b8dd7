package dev.galranex.pipster.api.gas;

import java.util.Objects;

/**
 * A gas definition: a namespaced id and a display unit.
 */
public record GasType(String id, String unit) {

    public GasType {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(unit, "unit");
        // The id needs a ':' after at least one character and at most 256 chars in total. For
        // example, "a:b" passes, while ":b" and "ab" are rejected.
        if (id.indexOf(':') <= 0 || id.length() > 256) {
            throw new IllegalArgumentException("Invalid gas id: " + id);
        }
        // unit is a short display tag - keep it bounded.
        if (unit.isBlank() || unit.length() > 16) {
            throw new IllegalArgumentException("Invalid unit: " + unit);
        }
    }

    /** The namespace part of the id (before ':'). */
    public String namespace() {
        // This splits at the first ':'. The constructor guarantees it is at index 1 or later, so
        // the namespace is never empty.
        return id.substring(0, id.indexOf(':'));
    }
}
