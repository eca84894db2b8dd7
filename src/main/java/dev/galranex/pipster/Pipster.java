/*
 * Holds the mod id, a shared SLF4J logger and id(), which builds an Identifier in the mod's
 * namespace, so id("x") gives pipster:x.
 */
package dev.galranex.pipster;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod identity and shared constants.
 */
public final class Pipster {

    public static final String MOD_ID = "pipster";
    public static final String AUTHOR = "example-author";
    public static final Logger LOGGER = LoggerFactory.getLogger("Pipster");

    private Pipster() {
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
