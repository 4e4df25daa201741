/*
 * Holds one leaderboard row as a tree item that cannot be selected and shows a person icon. The
 * title is the player's name, and the description is the detail text plus the total points. rank
 * orders rows by score, highest first, and then by name.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;

class LeaderboardEntry implements TreeItem
{
    private String name;
    private String detail;
    private int score;

    public LeaderboardEntry(String name, String detail, int score)
    {
        this.name = name;
        this.detail = detail;
        this.score = score;
    }

    @Override
    public boolean isSelectable()
    {
        return false;
    }

    @Override
    public int getIconResId()
    {
        return DrawableIds.personicon;
    }

    @Override
    public String getIconUrl()
    {
        return null;
    }

    @Override
    public String getTitleText()
    {
        return name;
    }

    @Override
    public String getDescription()
    {
        // For detail "bob" and score 30, this gives "bob" on the first line and "30 points" on the
        // second.
        return "" + detail + "\n" + score + " points";
    }

    /**
     * Ranks two rows
     * @param other
     * @return
     * <ul>
     * <li>< 0 - this is ranked higher</li>
     * <li>> 0 - this is ranked lower</li>
     * <li>= 0 - same rank</li>
     * </ul>
     */
    public int rank(LeaderboardEntry other)
    {
        // With 50 here and 30 in other, 30 - 50 = -20, so this row sorts first. Equal scores fall
        // back to alphabetical order by name.
        if (score != other.score)
        {
            return other.score - score;
        }
        return name.compareTo(other.name);
    }
}
