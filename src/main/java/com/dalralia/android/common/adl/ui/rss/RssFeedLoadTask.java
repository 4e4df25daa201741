/*
 * Loads a feed in the task's background step and hands it to the list screen in deliverResult. The
 * text comes either from the URL over HTTP, falling back to the "rss" response cache on a
 * StreamException, or from the XML string passed in. It is then trimmed and cleaned of control
 * characters. Text starting with '{' is parsed as JSON, anything else as RSS. Loads from a URL are
 * written back to the cache. deliverResult shows the content, a parse-error message or a general
 * error message, depending on getError.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.FeedJsonParser;
import com.dalralia.android.common.feed.FeedResult;
import com.dalralia.android.common.feed.FeedRssParser;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.ResponseCache;
import com.dalralia.android.common.util.StreamException;

import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXParseException;

class RssFeedLoadTask extends AdlTask {

    private String url;
    private String xmlData;
    private FeedResult result;
    /**
     * Set when the network failed and cached text was used, so deliverResult can show a notice.
     */
    private boolean fromCache;

    public RssFeedLoadTask(String url, String xmlData) {
        this.url = url;
        this.xmlData = xmlData;
    }

    @Override
    public void runInBackground() {
        try {
            ResponseCache cache = (ResponseCache) FileCache.getCache("rss");
            fromCache = false;
            String feedXml;
            if (this.url != null) {
                try {
                    feedXml = EntityUtils.toString(HttpRequests.fetchEntity(this.url));
                } catch (StreamException e) {
                    // Only a StreamException falls back to the cache; any other failure
                    // propagates.
                    byte[] cached = cache.get(this.url);
                    if (cached != null) {
                        feedXml = new String(cached, "UTF-8");
                        fromCache = true;
                    } else {
                        throw e; // just re-throw
                    }
                }
            } else if (this.xmlData != null) {
                feedXml = this.xmlData;
            } else {
                throw new IllegalArgumentException("A RSS url or RSS xml data must be provided");
            }
            // Removes characters below 32 other than tab, CR and LF, which XML 1.0 does not allow.
            // This runs before the first-character check picks the parser.
            feedXml = stripInvalidXmlChars(feedXml.trim());
            if (feedXml.length() == 0) {
                // Empty text yields an empty FeedResult instead of a parse error.
                this.result = new FeedResult(1, new FeedItem[0]);
            } else if (feedXml.charAt(0) == '{') {
                this.result = FeedJsonParser.parseFeed(feedXml);
            } else {
                this.result = FeedRssParser.parse(feedXml);
            }
            if (this.url != null) {
                // Stores the cleaned text, including text that itself came from the cache.
                cache.put(this.url, feedXml.getBytes("UTF-8"));
            }
        } catch (Throwable thrown) {
            // rethrow always throws the original throwable, so this throw only satisfies the
            // compiler.
            throw rethrow(thrown);
        }
    }

    @Override
    public void deliverResult(Activity activity) {
        RssFeedListActivity feedActivity = (RssFeedListActivity) activity;
        if (getError() == null) {
            feedActivity.showContent();
            feedActivity.feedAdapter.setFeed(this.result);
            // getCount is read after setFeed so that it reflects the new rows.
            if (feedActivity.feedAdapter.getCount() > 0) {
                // Move the focus to the first item
                feedActivity.getListView().setSelection(0);
                feedActivity.getListView().requestFocus();
            }
            if (this.fromCache) {
                Toast.makeText(feedActivity, "No network. Loading the cached content.", Toast.LENGTH_LONG).show();
            }
        } else if (getError() instanceof SAXParseException) {
            feedActivity.showError("The RSS feed contains syntax errors and could not be parsed.");
        } else {
            feedActivity.showError(ErrorMessages.getMessage(getError()));
        }
    }

    /**
     * For example, a form-feed character is removed while a tab is kept.
     */
    private String stripInvalidXmlChars(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 32 || c == '\t' || c == '\r' || c == '\n') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Lets checked exceptions pass through unchanged to the task runner
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
