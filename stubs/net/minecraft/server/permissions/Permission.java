// Stand-in for Minecraft's Permission: something a PermissionSet may grant (here: a command level).
package net.minecraft.server.permissions;

public interface Permission {

    /** Granted to sets whose op level is at least level. */
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
