/*
 * Builds a leaderboard for a tree screen. search reads a leaderboard URL and a comma-separated
 * list of game names, then downloads the text at that URL. It parses each nonblank line into an
 * entry whose points are the sum of that player's scores for the listed games, and returns the
 * entries sorted best first. Every property, including the note text, is read from the screen
 * first and from the applet store when the screen has none. Items open no intent.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePlugin;
import com.dalralia.android.common.util.HttpRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import lombok.SneakyThrows;

public class LeaderboardPlugin implements TreePlugin
{

    @Override
    public Intent createItemIntent(Screen props, Context context, TreeItem item)
    {
        return null;
    }

    @Override
    @SneakyThrows
    public List search(Screen props, String keywords)
    {
        // The applet store is read only when the screen is null or lacks the key.
        String allGames = props != null ? props.getValue("allgames") : null;
        if (allGames == null)
        {
            allGames = AdlApp.getInstance().getAppletStore().getValue("allgames");
        }
        Set<String> gameNames = new HashSet<String>();
        if (allGames != null)
        {
            // Names are trimmed, so "quiz1, quiz2" matches the games "quiz1" and "quiz2". With no
            // list the set stays empty, parseEntry then returns null for every line, and the
            // result is empty.
            String[] a = allGames.split(",");
            for (String s : a)
            {
                gameNames.add(s.trim());
            }
        }
        String leaderboard = props != null ? props.getValue("leaderboard") : null;
        if (leaderboard == null)
        {
            leaderboard = AdlApp.getInstance().getAppletStore().getValue("leaderboard");
        }
        if (leaderboard == null)
        {
            // Without a URL there is nothing to fetch, so the search throws instead of returning
            // an empty list.
            throw new IllegalStateException("leaderboard property must be specified in the applet.");
        }
        HttpEntity res = HttpRequests.get(leaderboard);
        // The whole response body is read into one string before any parsing starts.
        String content = EntityUtils.toString(res);
        List entries = parseEntries(content, gameNames);
        return sortEntries(entries);
    }

    private List parseEntries(String content, Set gameNames)
    {
        // Both \n and \r end a line. With \r\n endings the empty segment between the two
        // characters fails the start < i check and is skipped.
        int start = 0;
        List entries = new ArrayList();
        for (int i = 0; i < content.length(); ++i)
        {
            char ch = content.charAt(i);
            if (ch == '\n' || ch == '\r')
            {
                if (start < i)
                {
                    String line = content.substring(start, i).trim();
                    if (line.length() > 0)
                    {
                        LeaderboardEntry entry = parseEntry(line, gameNames);
                        if (entry != null) entries.add(entry);
                    }
                }
                start = i + 1;
            }
        }
        // Handles a last line that has no newline after it.
        if (start < content.length())
        {
            String line = content.substring(start).trim();
            if (line.length() > 0)
            {
                LeaderboardEntry entry = parseEntry(line, gameNames);
                if (entry != null) entries.add(entry);
            }
        }
        return entries;
    }

    private LeaderboardEntry parseEntry(String line, Set gameNames)
    {
        // Fields are split on a single '|'. Field 0 is ignored, 1 is the name and 2 is the detail,
        // and game-name/score pairs follow from index 3. For "x|Ann|ann|quiz1|20|quiz2|5" with
        // both games listed, the score is 25.
        String[] a = line.split("[|]");
        if (a.length >= 3)
        {
            String name = a[1];
            String email = a[2];
            int i = email.indexOf('@');
            // A detail of the form user@domain is cut down to user.
            if (i >= 0) email = email.substring(0, i);
            // -1 means no listed game was seen, and the line is then dropped. A listed game whose
            // score is not a number still counts, so the entry can show 0 points.
            int score = -1;
            // Stopping at a.length - 1 ignores a trailing game name that has no score after it.
            for (i = 3; i < a.length - 1; i += 2)
            {
                String gameName = a[i];
                String s = a[i+1];
                if (gameNames.contains(gameName))
                {
                    if (score == -1) score = 0;
                    try
                    {
                        int num = Integer.parseInt(s);
                        score += num;
                    }
                    catch (NumberFormatException ex)
                    {
                        // Ignore scores that are not numbers.
                    }
                }
            }
            if (score != -1)
            {
                return new LeaderboardEntry(name, email, score);
            }
        }
        return null;
    }

    private List sortEntries(List entries)
    {
        // Convert to array
        LeaderboardEntry[] a = (LeaderboardEntry[])entries.toArray(new LeaderboardEntry[entries.size()]);

        // Sort
        Arrays.sort(a, new ScoreComparator(this));

        // Convert to list.
        entries = new ArrayList();
        for (LeaderboardEntry entry : a)
        {
            entries.add(entry);
        }

        return entries;
    }

    @Override
    public String getNoteText(Screen props)
    {
        String note = null;
        if (props != null)
        {
            note = props.getValue("leaderboardupdatenote");
        }
        if (note == null)
        {
            note = AdlApp.getInstance().getAppletStore().getValue("leaderboardupdatenote");
        }
        return note;
    }
}
