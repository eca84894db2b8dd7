/*
 * Defines six built-in resource domains, each pairing a string id with a ResourceKind and a
 * UnitScale. They are reached through constants, builtin(), byId or forKind. The constructor is
 * private, so no other domains exist, and equality and hashing use only the id.
 */
package dev.galranex.pipster.api;

import java.util.List;
import java.util.Objects;

/**
 * A typed resource domain: an id, the kind of resource it carries and the unit scale it is shown
 * in. Domains compare by id.
 */
public final class ResourceDomain {

    public static final ResourceDomain ITEM =
        new ResourceDomain("minecraft:item", ResourceKind.ITEM, UnitScale.ITEMS);
    public static final ResourceDomain FLUID =
        new ResourceDomain("minecraft:fluid", ResourceKind.FLUID, UnitScale.DROPLETS);
    public static final ResourceDomain ENERGY =
        new ResourceDomain("pipster:energy", ResourceKind.ENERGY, UnitScale.ENERGY);
    public static final ResourceDomain GAS =
        new ResourceDomain("pipster:gas", ResourceKind.GAS, UnitScale.DECLARED);
    public static final ResourceDomain FLUID_GAS =
        new ResourceDomain("pipster:fluid_gas", ResourceKind.GAS, UnitScale.DROPLETS);
    public static final ResourceDomain MEKANISM_CHEMICAL =
        new ResourceDomain("mekanism:chemical", ResourceKind.GAS, UnitScale.DECLARED);

    /**
     * This order sets the order of builtin() and forKind results; List.of makes the list
     * immutable.
     */
    private static final List<ResourceDomain> BUILTIN = List.of(
        ITEM, FLUID, ENERGY, GAS, FLUID_GAS, MEKANISM_CHEMICAL);

    private final String id;
    private final ResourceKind kind;
    private final UnitScale unit;

    private ResourceDomain(String id, ResourceKind kind, UnitScale unit) {
        this.id = id;
        this.kind = kind;
        this.unit = unit;
    }

    public String id() {
        return id;
    }

    public ResourceKind kind() {
        return kind;
    }

    public UnitScale unit() {
        return unit;
    }

    public static List<ResourceDomain> builtin() {
        return BUILTIN;
    }

    /**
     * Linear scan for an exact id match; an unknown or null id returns null, and
     * byId("pipster:gas") returns GAS.
     */
    public static ResourceDomain byId(String id) {
        for (ResourceDomain d : BUILTIN) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Built-in domains of the given kind.
     */
    public static List<ResourceDomain> forKind(ResourceKind kind) {
        // Compares kinds by identity, so GAS yields GAS, FLUID_GAS and MEKANISM_CHEMICAL in that
        // order; a null kind yields an empty list.
        return BUILTIN.stream().filter(d -> d.kind == kind).toList();
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Domains with the same id are equal even when their kind or unit differ.
        return this == o || o instanceof ResourceDomain d && d.id.equals(id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
