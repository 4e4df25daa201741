/*
 * Six consecutive string ids, 2131165184 to 2131165189, listed in value order rather than by name.
 */
package com.dalralia.android.common;

// String resource ids
public final class StringRes {

    public static final int app_name = 2131165184;
    public static final int sort_by_prompt = 2131165185;
    public static final int rss_feed_empty = 2131165186;
    public static final int play_game_answer_prompt = 2131165187;
    public static final int kbpost_category_prompt = 2131165188;
    public static final int search_hint = 2131165189;
}
