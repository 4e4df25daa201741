/*
 * Holder for one feed category, a term and an optional scheme; either may be null.
 */
package com.dalralia.android.common.feed;

public class FeedCategory {
	private String scheme;
	private String term;
	
	public String getScheme() {
		return scheme;
	}
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
}
