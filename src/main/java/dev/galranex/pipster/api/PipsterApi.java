package dev.galranex.pipster.api;

/**
 * Constants shared by the public API.
 */
public final class PipsterApi {

    /** Version of the public API. */
    public static final int API_VERSION = 1;

    /** The Pipster mod identifier. */
    public static final String MOD_ID = "pipster";

    /**
     * Constants holder only. MOD_ID duplicates Pipster.MOD_ID and must stay equal to it.
     */
    private PipsterApi() { }
}
