package dev.galranex.pipster.compat.ftbteams;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.core.tesseract.Teams;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

/**
 * Teaches Pipster's tesseract network to share channels across FTB Teams:
 * two players count as the same team when FTB Teams puts them in one.
 */
public final class FtbTeamsCompat {
    private FtbTeamsCompat() {
    }

    public static void init() {
        // While the FTB Teams manager is not loaded this answers false, so no channels are shared.
        Teams.register("FTB Teams", (first, second) -> FTBTeamsAPI.api().isManagerLoaded()
                && FTBTeamsAPI.api().getManager().arePlayersInSameTeam(first, second));
        Pipster.LOGGER.info("Pipster team sharing: FTB Teams active");
    }
}
