/*
 * Orders leaderboard entries for Arrays.sort by handing each pair to LeaderboardEntry.rank, which
 * gives the highest score first and name order within a tie.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import java.util.Comparator;

class ScoreComparator implements Comparator
{
    final LeaderboardPlugin plugin;

    ScoreComparator(LeaderboardPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareEntries((LeaderboardEntry)o1, (LeaderboardEntry)o2);
    }

    public int compareEntries(LeaderboardEntry entry1, LeaderboardEntry entry2)
    {
        return entry1.rank(entry2);
    }
}
