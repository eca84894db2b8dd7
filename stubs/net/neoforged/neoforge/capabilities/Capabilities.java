// Stand-in for NeoForge's Capabilities: the standard item, fluid and energy block capabilities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * Only the block capabilities exist in this stub. NeoForge's Capabilities also defines entity and
 * item stack capabilities for these handlers.
 */
public final class Capabilities {
    private Capabilities() {
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> handler() {
        return (Class<T>) (Class<?>) ResourceHandler.class;
    }

    public static final class Item {
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "item_handler"), handler());

        private Item() {
        }
    }

    public static final class Fluid {
        public static final BlockCapability<ResourceHandler<FluidResource>, Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"), handler());

        private Fluid() {
        }
    }

    public static final class Energy {
        public static final BlockCapability<EnergyHandler, Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"), EnergyHandler.class);

        private Energy() {
        }
    }
}
