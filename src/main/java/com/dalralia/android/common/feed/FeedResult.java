/*
 * Holds the parsed items and a kind code: 1 from the RSS parser, 2 from the JSON parser.
 */
package com.dalralia.android.common.feed;

public class FeedResult {
	private int kind;
	private FeedItem[] items;
	
    public FeedResult(int kind, FeedItem[] items) {
        this.kind = kind;
        this.items = items;
	}

    public FeedItem[] getItems() {
		return items;
	}
}
