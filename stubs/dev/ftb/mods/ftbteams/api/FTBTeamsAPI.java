// Stand-in for FTB Teams' FTBTeamsAPI: the way in to the team manager.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API;
    }

    public static final class API {
        private final TeamManager manager = new TeamManager();

        private API() {
        }

        /** FTB Teams loads its manager with the world; this one is filled from the start (see TeamManager). */
        public boolean isManagerLoaded() {
            return true;
        }

        public TeamManager getManager() {
            return manager;
        }
    }
}
