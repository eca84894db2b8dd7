// Stand-in for FTB Chunks' ClaimedChunk: one claimed chunk, with the team data of its claimer.
package dev.ftb.mods.ftbchunks.api;

public final class ClaimedChunk {
    private final ChunkTeamData teamData;

    ClaimedChunk(ChunkTeamData teamData) {
        this.teamData = teamData;
    }

    public ChunkTeamData getTeamData() {
        return teamData;
    }
}
