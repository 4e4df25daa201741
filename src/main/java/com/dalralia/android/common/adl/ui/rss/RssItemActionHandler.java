/*
 * Carries out the actions for a single feed item: opening it, downloading it or removing the
 * download, showing details, sharing, e-mailing and saving to the binder. Most actions come with a
 * matching can… check for the caller. Every action except openItemDetails first passes
 * hasFullAccess, which may defer to the app license check. isSafeToOpen gates details, sharing and
 * the binder; it rejects items in the secured-document category and links that carry user info.
 * The optional listener is told when a download is removed so the list can redraw.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.adl.ui.activity.ErrorActivity;
import com.dalralia.android.common.adl.ui.download.DownloadIntents;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.util.ErrorMessages;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RssItemActionHandler {
    
    private Activity activity;
    private String rssType;
    private Screen adlScreen;
    private String itemLayout;
    private RssItemSelectionListener listener;
    
    /**
     * rssType is compared with equals in several actions, so it must not be null.
     */
    public RssItemActionHandler(Activity activity, Screen adlScreen, String rssType, String itemLayout) {
        this.activity = activity;
        this.adlScreen = adlScreen;
        this.rssType = rssType;
        this.itemLayout = itemLayout;
    }

    public void setListener(RssItemSelectionListener listener) {
        this.listener = listener;
    }
    
    public boolean canDownload(FeedItem item) {
        // True for a non-empty link that is neither a streamable URL nor already cached.
        return hasLink(item) && !DownloadIntents.isStreamableUrl(item.getLink()) && !isDownloaded(item);
    }
    
    public void openItem(FeedItem item) {
        try {
            // If the access check fails, nothing is opened here. Exceptions raised while opening
            // are shown on ErrorActivity.
            if (hasFullAccess(item)) {
                String link = item.getLink();
                // For other schemes, tel: and native: links take the tracked open and the rest go
                // through openUrl.
                if (!link.startsWith("http:") && !link.startsWith("https:")) {
                    if (link.startsWith("tel:") || link.startsWith("native:")) {
                        AdlApp.getInstance().getViewController().openUrlTracked(this.activity, item.getLink(), item.getTitle(), true);
                    } else {
                        AdlApp.getInstance().getViewController().openUrl(this.activity, item.getLink(), item.getTitle());
                    }
                } else {
                    // Audio and video feeds use the tracked open. Other web links use
                    // openUrlWithOptions, which receives isSafeToOpen as one of its flags.
                    if (rssType.equals("videorss") || rssType.equals("audiorss")) {
                        AdlApp.getInstance().getViewController().openUrlTracked(this.activity, item.getLink(), item.getTitle(), true);
                    } else {
                        AdlApp.getInstance().getViewController().openUrlWithOptions(this.activity, item.getLink(), item.getTitle(), true, this.isSafeToOpen(item), false);
                    }
                }
            }
        } catch (Exception e) {
            Intent errorIntent = new Intent(this.activity, ErrorActivity.class);
            errorIntent.putExtra("message", ErrorMessages.getMessage(e));
            this.activity.startActivity(errorIntent);
        }
    }
    
    /**
     * Downloaded means the link is already cached in DownloadStorage.
     */
    public boolean isDownloaded(FeedItem item) {
        return hasLink(item) && DownloadStorage.getInstance().isCached(item.getLink());
    }

    public boolean canStartDownload(FeedItem item) {
        return hasLink(item) && DownloadIntents.isDownloadableUrl(item.getLink());
    }

    public void startDownload(FeedItem item) {
        if (hasFullAccess(item)) {
            DownloadIntents.download(this.activity, item.getLink(), item.getTitle());
        }
    }
    
    public boolean canCancelDownload(FeedItem item) {
        return isDownloaded(item);
    }

    public void removeDownload(FeedItem item) {
        if (hasFullAccess(item)) {
            DownloadStorage.getInstance().deleteFile(item.getLink());
            if (listener != null) {
                // The listener re-renders the item; RssActivityItemListener, for instance, calls
                // the activity's updateItem.
                listener.onRssItemSelected(item); // signal an update
            }
        }        
    }
    
    public boolean hasItem(FeedItem item) {
        return item != null;
    }
    
    public void openItemDetails(FeedItem item) {
        Intent intent = new Intent(this.activity, ViewRssFeedItemActivity.class);
        // Sends the item as plain extras. A missing screen becomes an empty key, and a missing
        // date becomes 0.
        intent.putExtra("adlScreen", this.adlScreen != null ? this.adlScreen.getKey(): "");
        intent.putExtra("id", item.getId());
        intent.putExtra("thumbnailUrl", item.getImageUrl());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("description", item.getDescription());
        intent.putExtra("author", item.getAuthor());
        intent.putExtra("pubDate", item.getDate() != null ? item.getDate().getTime(): 0L);
        intent.putExtra("pubDateStr", item.getDateText());
        intent.putExtra("link", item.getLink());
        intent.putExtra("rssType", this.rssType);
        intent.putExtra("layout", this.itemLayout);
        this.activity.startActivity(intent);
    }
    
    public boolean canViewDetails(FeedItem item) {
        return isSafeToOpen(item);
    }

    public void shareOnFacebook(FeedItem item) {
        if (hasFullAccess(item)) {
            ClickTracker.getInstance().registerClick("facebook", item.getTitle(), item.getLink());
            Intent intent = new Intent(this.activity, WebActivity.class);
            // URLEncoder.encode without a charset uses the platform default encoding.
            String link = "http://m.facebook.com/sharer.php?u=" + URLEncoder.encode(item.getLink());
            intent.putExtra("title", "Share Via Facebook");
            intent.putExtra("url", link);
            intent.putExtra("track", false);
            this.activity.startActivity(intent);
        }
    }
    
    public boolean canShareOnFacebook(FeedItem item) {
        return isSafeToOpen(item);
    }

    public void shareOnTwitter(FeedItem item) {
        if (hasFullAccess(item)) {
            ClickTracker.getInstance().registerClick("twitter", item.getTitle(), item.getLink());
            Intent intent = new Intent(this.activity, WebActivity.class);
            // Uses the link as the tweet text when the title is null.
            String title = item.getTitle() != null ? item.getTitle(): item.getLink();
            String link = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(title) + "&url=" + URLEncoder.encode(item.getLink());
            intent.putExtra("title", "Share Via Twitter");
            intent.putExtra("url", link);
            intent.putExtra("track", false);
            this.activity.startActivity(intent);
        }
    }
    
    public boolean canShareOnTwitter(FeedItem item) {
        return isSafeToOpen(item);
    }
    
    public void shareByEmail(FeedItem item) {
        if (hasFullAccess(item)) {
            String textMsg;
            if (this.rssType.equals("videorss") || this.rssType.equals("audiorss")) {
                textMsg = "Please click on the following link to play.\n" + item.getLink();
            } else {
                textMsg = "Please click on the following link to view.\n" + item.getLink();
            }
            AdlApp.getInstance().getViewController().sendEmail(this.activity, item.getTitle(), textMsg, item.getLink());
        }
    }
    
    public boolean canAddToBinder(FeedItem item) {
        String hideBinderStr = AdlApp.getInstance().getAppletStore().getValue("hide-binder");
        // The binder is hidden only when the applet store's hide-binder value is exactly "1".
        boolean hideBinder = hideBinderStr != null && hideBinderStr.equals("1");
        return isSafeToOpen(item) && !hideBinder;
    }
    
    /**
     * Appends to a JSON array kept as a string in app prefs under binderJSON. Null fields are left
     * out of the entry, and duplicates are not checked, so adding an item twice stores two
     * entries. A malformed stored string makes the JSONArray constructor throw JSONException to
     * the caller.
     */
    public void addToBinder(FeedItem item) throws JSONException {
        if (hasFullAccess(item)) {
            String title = item.getTitle();
            String link = item.getLink();
            String imageUrl = item.getImageUrl();
            String description = item.getDescription();
            JSONObject binderItem = new JSONObject();
            if (title != null) {
                binderItem.put("title", title);
            }
            if (link != null) {
                binderItem.put("link", link);
            }
            if (imageUrl != null) {
                binderItem.put("icon", imageUrl);
            }
            if (description != null) {
                binderItem.put("detail", description);
            }
            String binderJSONStr = AdlApp.getInstance().getPrefs().getString("binderJSON", (String)null);
            JSONArray binderJSONArray = null;
            if (binderJSONStr != null) {
                binderJSONArray = new JSONArray(binderJSONStr);
            } else {
                binderJSONArray = new JSONArray();
            }
            binderJSONArray.put(binderItem);
            AdlApp.getInstance().getPrefs().putString("binderJSON", binderJSONArray.toString());
            Toast.makeText(this.activity, "Successfully Added", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean hasFullAccess(FeedItem item) {
        String categoryFullAccess = item.getFirstCategory("http://www.dalralia.com/fullaccess");
        // When the item's full-access category is present with an empty value, the license check
        // is skipped; otherwise AdlApp.checkLicense decides.
        if (categoryFullAccess != null && categoryFullAccess.equals("")) {
            return true;
        } else {
            return AdlApp.getInstance().checkLicense(this.activity, this.adlScreen);
        }
    }
    
    private boolean hasLink(FeedItem item) {
        return item != null && item.getLink() != null && !item.getLink().equals("");
    }
    
    private boolean isSafeToOpen(FeedItem item) {
        // The item must be non-null, because getFirstCategory is called before hasLink's null
        // check. A null security category never counts as secured.
        String securedDocumentTid = AdlApp.getInstance().getAppletStore().getValue("securedocumenttid");
        boolean isSecuredDocument = false;
        String categorySecured = item.getFirstCategory("http://www.dalralia.com/security");
        if (categorySecured != null && categorySecured.equals(securedDocumentTid)) {
            isSecuredDocument = true;
        }
        // Links that carry user info before the host are rejected.
        return !isSecuredDocument && hasLink(item) && Uri.parse(item.getLink()).getUserInfo() == null;
    }
}
