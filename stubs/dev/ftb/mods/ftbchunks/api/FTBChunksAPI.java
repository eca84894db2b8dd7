// Stand-in for FTB Chunks' FTBChunksAPI: the way in to the claim manager.
package dev.ftb.mods.ftbchunks.api;

public final class FTBChunksAPI {
    private static final API API = new API();

    private FTBChunksAPI() {
    }

    public static API api() {
        return API;
    }

    public static final class API {
        private final ClaimedChunkManager manager = new ClaimedChunkManager();

        private API() {
        }

        /** FTB Chunks loads its claims with the world; these are filled from the start (see ClaimedChunkManager). */
        public boolean isManagerLoaded() {
            return true;
        }

        public ClaimedChunkManager getManager() {
            return manager;
        }
    }
}
