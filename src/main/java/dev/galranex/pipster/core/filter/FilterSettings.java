/*
 * Holds a filter's allow or deny mode and up to CardTier.MAX_RULES rule slots, which may contain
 * null gaps. test asks firstMatch for the lowest active slot matching a key, then compares whether
 * a match was found against allowList. A slot is active when it is non-null, non-empty, inside the
 * card's capacity and supported by the card. matches first requires the rule's id and tag to be
 * known to the introspector, then requires every non-null field to agree with the key.
 */
package dev.galranex.pipster.core.filter;

import dev.galranex.pipster.core.resource.ResourceKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FilterSettings {

    /**
     * Allow mode by default. With no matching rule, an allow list rejects the key and a deny list
     * passes it.
     */
    private boolean allowList = true;
    private final List<FilterRule> rules = new ArrayList<>();

    public boolean allowList() {
        return allowList;
    }

    public void setAllowList(boolean allowList) {
        this.allowList = allowList;
    }

    public List<FilterRule> rules() {
        return Collections.unmodifiableList(rules);
    }

    public void setRules(List<FilterRule> newRules) {
        if (newRules.size() > CardTier.MAX_RULES) {
            throw new IllegalArgumentException("Too many rules");
        }
        rules.clear();
        rules.addAll(newRules);
    }

    /** Sets one slot, retaining no empty trailing entries. */
    public void setRule(int index, FilterRule rule) {
        if (index < 0 || index >= CardTier.MAX_RULES) {
            throw new IndexOutOfBoundsException(index);
        }
        // The list is padded with nulls up to index and then stripped of trailing nulls. For
        // example, clearing the last of three slots shrinks the size to 2, or further if slot 1 is
        // also null.
        while (rules.size() <= index) {
            rules.add(null);
        }
        rules.set(index, rule);
        while (!rules.isEmpty() && rules.get(rules.size() - 1) == null) {
            rules.remove(rules.size() - 1);
        }
    }

    public FilterRule rule(int index) {
        // Slots past the stored list read as null. A negative index still reaches get and throws.
        return index < rules.size() ? rules.get(index) : null;
    }

    /** Shallow copy of the settings. */
    public FilterSettings copy() {
        FilterSettings c = new FilterSettings();
        c.allowList = allowList;
        // A new list is built, but the FilterRule records themselves are shared between both
        // settings.
        c.rules.addAll(rules);
        return c;
    }

    /** Active rule = non-empty, supported by {@code card}, inside card capacity. */
    public boolean isActive(int index, CardTier card) {
        FilterRule r = rule(index);
        return r != null && !r.isEmpty()
                && index < card.ruleCapacity()
                && r.supportedBy(card);
    }

    public boolean test(CardTier card, ResourceKey key, ResourceIntrospector in) {
        if (card == CardTier.NONE) {
            return true;
        }
        // For example, with allowList false and a match at slot 2, (2 >= 0) == false gives false,
        // so the key is rejected.
        return (firstMatch(card, key, in) >= 0) == allowList;
    }

    public int firstMatch(CardTier card, ResourceKey key, ResourceIntrospector in) {
        // Capping n at ruleCapacity stops the scan early. isActive still checks capacity and card
        // support for each slot.
        int n = Math.min(rules.size(), card.ruleCapacity());
        for (int i = 0; i < n; i++) {
            if (isActive(i, card) && matches(rules.get(i), key, in)) {
                return i;
            }
        }
        return -1;
    }

    /** Id/tag must be known to the introspector. */
    public static boolean isValid(FilterRule r, ResourceKey key, ResourceIntrospector in) {
        // A rule whose id or tag is unknown to the introspector never matches, whatever the key.
        if (r.id() != null && !in.isKnownId(key.domain(), r.id())) {
            return false;
        }
        return r.tag() == null || in.isKnownTag(key.domain(), r.tag());
    }

    public static boolean matches(FilterRule r, ResourceKey key, ResourceIntrospector in) {
        if (!isValid(r, key, in)) {
            return false;
        }
        if (r.id() != null && !r.id().equals(key.id())) {
            return false;
        }
        if (r.namespace() != null && !r.namespace().equals(key.namespace())) {
            return false;
        }
        if (r.tag() != null && !in.hasTag(key, r.tag())) {
            return false;
        }
        // Components must equal the introspector's canonical key exactly, as whole strings.
        return r.components() == null || r.components().equals(in.componentsKey(key));
    }
}
