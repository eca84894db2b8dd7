// Stand-in for FTB Chunks' ChunkTeamData: a claiming team, whose members and allies FTB Teams knows.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.util.UUID;

public final class ChunkTeamData {
    private final String team;

    ChunkTeamData(String team) {
        this.team = team;
    }

    public boolean isTeamMember(UUID player) {
        return team.equals(FTBTeamsAPI.api().getManager().getTeamName(player));
    }

    public boolean isAlly(UUID player) {
        return FTBTeamsAPI.api().getManager().isAlly(team, player);
    }
}
