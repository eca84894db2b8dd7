package dev.galranex.pipster.integration;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.platform.PipsterPlatform;

/**
 * Starts optional integrations for installed mods. Integration classes are
 * loaded reflectively, so a missing mod never breaks class loading here.
 */
public final class PipsterCompat {

    /** Mod id and integration class name per optional integration. */
    private static final String[][] ENTRIES = {
        {"fabric-permissions-api-v0", "dev.galranex.pipster.compat.permissions.FabricPermissionsCompat"},
        {"computercraft", "dev.galranex.pipster.compat.cc.CcCompat"},
        {"openpartiesandclaims", "dev.galranex.pipster.compat.opac.OpacCompat"},
        {"ftbchunks", "dev.galranex.pipster.compat.ftbchunks.FtbChunksCompat"},
        {"ftbteams", "dev.galranex.pipster.compat.ftbteams.FtbTeamsCompat"},
    };

    /// Master switch for computer control, turned on via
    /// {@link #enableComputerControl()}.
    private static volatile boolean computerControl;

    private PipsterCompat() {}

    public static boolean computerControl() {
        return computerControl;
    }

    public static void enableComputerControl() {
        // One-way: nothing in this class turns it off again. The volatile field makes the change
        // visible to other threads.
        computerControl = true;
    }

    /** Loads and starts all integrations for installed mods; missing ones (or classes) are skipped. */
    public static void init() {
        for (String[] e : ENTRIES) {
            // The mod-id check comes first, so an integration class is only loaded when its mod is
            // present.
            if (!PipsterPlatform.get().isModLoaded(e[0])) continue;
            Class<?> type;
            try {
                // Loads and initializes the class. A missing class, or one that fails linking or
                // static initialization against the installed mod, is handled here.
                type = Class.forName(e[1]);
            } catch (ClassNotFoundException ex) {
                // No integration class in this build: Pipster runs fine without it.
                Pipster.LOGGER.info("Pipster: {} is installed, but this Pipster build has no integration for it", e[0]);
                continue;
            } catch (LinkageError ex) {
                Pipster.LOGGER.warn("Pipster integration for {} could not start; Pipster continues without it", e[0], ex);
                continue;
            }
            try {
                // init must be public, static and take no arguments, since it is invoked with a
                // null receiver. An exception thrown inside init arrives wrapped in
                // InvocationTargetException and is logged like a missing method.
                type.getMethod("init").invoke(null);
                Pipster.LOGGER.info("Pipster integration active: {}", e[0]);
            } catch (ReflectiveOperationException | LinkageError ex) {
                // LinkageError = the integration doesn't link against the installed mod.
                Pipster.LOGGER.warn("Pipster integration for {} could not start; Pipster continues without it", e[0], ex);
            }
        }
    }
}
