// Stand-in for FTB Teams' TeamManager: named party teams held in memory (player -> team, team -> allied
// players), filled from -Dftbteams.teams=team=uuid,uuid;... and -Dftbteams.allies=team=uuid,... or by join/addAlly.
package dev.ftb.mods.ftbteams.api;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class TeamManager {
    private final Map<UUID, String> teamOf = new ConcurrentHashMap<>();
    private final Map<String, Set<UUID>> allies = new ConcurrentHashMap<>();

    TeamManager() {
        read(System.getProperty("ftbteams.teams", ""), this::join);
        read(System.getProperty("ftbteams.allies", ""), this::addAlly);
    }

    private static void read(String spec, BiConsumer<String, UUID> action) {
        for (String entry : spec.split(";")) {
            int eq = entry.indexOf('=');
            if (eq <= 0) continue;
            for (String id : entry.substring(eq + 1).split(",")) {
                if (!id.isBlank()) action.accept(entry.substring(0, eq).trim(), UUID.fromString(id.trim()));
            }
        }
    }

    /** A player outside any named team is alone in their own team. */
    public boolean arePlayersInSameTeam(UUID first, UUID second) {
        if (first.equals(second)) return true;
        String team = teamOf.get(first);
        return team != null && team.equals(teamOf.get(second));
    }

    /** The named team of the player, or null. */
    public String getTeamName(UUID player) {
        return teamOf.get(player);
    }

    public boolean isAlly(String team, UUID player) {
        return allies.getOrDefault(team, Set.of()).contains(player);
    }

    /** Puts the player in the team (leaving the one they were in). */
    public void join(String team, UUID player) {
        teamOf.put(player, team);
    }

    public void addAlly(String team, UUID player) {
        allies.computeIfAbsent(team, k -> ConcurrentHashMap.newKeySet()).add(player);
    }
}
