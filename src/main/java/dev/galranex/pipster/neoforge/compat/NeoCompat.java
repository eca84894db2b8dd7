package dev.galranex.pipster.neoforge.compat;

import net.neoforged.neoforge.event.TagsUpdatedEvent;

/** Loader-specific event-class checks, kept out of common code. */
public final class NeoCompat {
    private NeoCompat() {}

    /**
     * Only the server-data-load subtype counts. Every other tag update returns false.
     */
    public static boolean isServerDataLoad(TagsUpdatedEvent e) {
        return e instanceof TagsUpdatedEvent.ServerDataLoad;
    }
}
