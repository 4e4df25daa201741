/*
 * Carries out the user-facing actions on a Drupal node for one activity and screen: opening,
 * rating, sharing, feedback, cancelling a download and adding to a binder stored in preferences.
 * Each user action first passes checkPermission. Slow work runs as an AdlTask started through
 * startTask, and its result comes back to openContent or onRatingAccepted. Rating spans several
 * calls: rateNode stores pendingNode and shows dialog 1001, createDialog builds it,
 * RatingSubmitListener calls submitRating, and RatingSaveTask records the vote. saveState and
 * restoreState keep pendingNode across activity recreation, and changes are reported to the
 * optional NodeChangeListener.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.adl.ui.download.DownloadIntents;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.json.CmsValue;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains actions performed upon nodes of Drupal content by the front-end.
 */
public class DrupalNodeActions {

    /**
     * Log tag, also used by DrupalNodeTask.
     */
    static final String TAG = DrupalNodeActions.class.getName();

    /**
     * Node whose rating dialog is open. rateNode sets it and submitRating reads it, because the
     * dialog callbacks receive only the dialog; saveState persists it so a recreated activity can
     * still submit.
     */
    private DrupalNode pendingNode;
    private Activity activity;
    private Screen screen;
    /**
     * May stay null; every notification checks it first.
     */
    private NodeChangeListener listener;

    public void setNodeChangeListener(NodeChangeListener listener) {
        this.listener = listener;
    }

    public boolean isUnrestricted(DrupalNode node) {
        return !node.isSecureDocument();
    }

    public boolean canDownload(DrupalNode node) {
        return !DownloadIntents.isStreamableUrl(node.getBody()) && !isDownloaded(node);
    }

    public boolean canOpen(DrupalNode node) {
        return true;
    }

    public boolean hasLocalCopy(DrupalNode node) {
        return isDownloaded(node);
    }

    public boolean isDownloadable(DrupalNode node) {
        return DownloadIntents.isDownloadableUrl(node.getBody());
    }

    /**
     * Hidden for secure documents, or when the applet value hide-binder is exactly 1; any other or
     * missing value leaves it shown.
     */
    public boolean canShowBinder(DrupalNode node) {
        String value = AdlApp.getInstance().getAppletStore().getValue("hide-binder");
        boolean disabled = (value != null && value.equals("1"));

        return !(node.isSecureDocument() || disabled);
    }

    /**
     * The node argument is not consulted; the answer depends only on the screen's feedback-url
     * being non-null and non-empty.
     */
    public boolean hasFeedbackUrl(DrupalNode node) {
        String url = screen.getValue("feedback-url");
        return url != null && !url.equals("");
    }

    public DrupalNodeActions(Activity activity, Screen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    /**
     * Both open variants run ContentOpenTask, so both raise the page-view count. They differ only
     * in useDownloader, which is false here and true in openNodeAndRecordView.
     */
    public void openNode(DrupalNode node, boolean finishAfterBeginOpen) {
        if (checkPermission())  {
            startTask(new ContentOpenTask(screen, node, null, finishAfterBeginOpen, false), "Loading");
        }
    }

    public void openNodeAndRecordView(DrupalNode node, boolean finishAfterBeginOpen) {
        if (checkPermission()) {
            startTask(new ContentOpenTask(screen, node, null, finishAfterBeginOpen, true), "Loading");
        }
    }

    /**
     * Called on the UI thread by ContentOpenTask.applyTo. The listener is told first, then the
     * body URL goes to the downloader or the view controller. finish is called only after the open
     * request has been issued from this activity.
     */
    void openContent(DrupalNode node, boolean finishAfterBeginOpen, boolean useDownloader) {
        if (listener != null) {
            listener.onNodeChanged(node);
        }
        
        if (useDownloader) {
            DownloadIntents.download(activity, node.getBody(),node.getTitle());
        }
        else {
            AdlApp.getInstance().getViewController().openUrl(activity, node.getBody(), node.getTitle());
        }
        
        if (finishAfterBeginOpen) {
            activity.finish();
        }
    }

    /**
     * Deletes the cached file for the body URL, then notifies the listener so it sees the node
     * after its local copy is gone.
     */
    public void cancelDownload(DrupalNode node) {
        if (checkPermission()) {
            DownloadStorage storage = DownloadStorage.getInstance();
            storage.deleteFile(node.getBody());

            if (listener != null) {
                listener.onNodeChanged(node);
            }
        }
    }

    /**
     * A node already listed in the drupalnidsrated preference gets a toast instead of the dialog.
     */
    public void rateNode(DrupalNode node) {
        if (checkPermission()) {
            if (hasRated(node)) {
                Toast toast = Toast.makeText(activity, "You have already posted a rating for this content", Toast.LENGTH_LONG);
                toast.show();
            } else {
                pendingNode = node;
                // This id must match the case in createDialog and onDialogDismissed.
                activity.showDialog(1001);
            }
        }
    }

    /**
     * Reached from RatingSaveTask.applyTo after the vote was saved and the node's totals reloaded.
     */
    void onRatingAccepted(DrupalNode node) {
        if (listener != null) {
            listener.onNodeChanged(node);
        }
        Toast toast = Toast.makeText(activity, "Your rating has been accepted.", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Video nodes get a play-the-video line and all others a view-the-document line; the body URL
     * is both appended to the text and passed separately.
     */
    public void shareNode(DrupalNode node) {
        if (checkPermission()) {
            String bodyText;
            if (node.isVideo()) {
                bodyText = "Please click on the following link to play the video.\n" + node.getBody();
            } else {
                bodyText = "Please click on the following link to view the document.\n" + node.getBody();
            }
            AdlApp.getInstance().getViewController().sendEmail(activity, node.getTitle(), bodyText, node.getBody());
        }
    }
    
    public boolean isDownloaded(DrupalNode node) {
        DownloadStorage storage = DownloadStorage.getInstance();
        return storage.isCached(node.getBody());
    }
    
    /**
     * Appends info (the title, or empty when null), email and phone from preferences as query
     * parameters; URLEncoder turns a title like Safety Guide into Safety+Guide.
     */
    public void sendFeedback(DrupalNode node) {
        if (checkPermission()) {
            String feedbackUrl = screen.getValue("feedback-url");

            String info = "";
            if (node.getTitle() != null) {
                info = node.getTitle();
            }

            feedbackUrl += "?info=" + URLEncoder.encode(info);
            feedbackUrl += "&email=" + URLEncoder.encode(AdlApp.getInstance().getPrefs().getString("email", ""));
            feedbackUrl += "&phone=" + URLEncoder.encode(AdlApp.getInstance().getPrefs().getString("mobile", ""));

            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", feedbackUrl);
            intent.putExtra("title", "Feedback");
            activity.startActivity(intent);
        }
    }

    /**
     * Appends the node as a JSON object to the array held in the binderJSON preference, leaving
     * out null fields. There is no duplicate check, so adding a node twice stores it twice. A
     * stored value that is not a valid JSON array makes the JSONArray constructor throw
     * JSONException to the caller.
     */
    public void addToBinder(DrupalNode node) throws JSONException {
        if (!checkPermission()) {
            return;
        }

        String title = node.getTitle();
        String link = node.getBody();
        String type = node.getTermName();
        String icon = node.getIconUrl();
        String detail = node.getSummary();

        JSONObject obj = new JSONObject();

        if (title != null) {
            obj.put("title", title);
        }

        if (link != null) {
            obj.put("link", link);
        }

        if (type != null) {
            obj.put("type", type);
        }

        if (icon != null) {
            obj.put("icon", icon);
        }

        if (detail != null) {
            obj.put("detail", detail);
        }

        String idJSON = AdlApp.getInstance().getPrefs().getString("binderJSON", null);
        JSONArray items;

        if (idJSON != null) {
            items = new JSONArray(idJSON);
        } else {
            items = new JSONArray();
        }

        items.put(obj);
        idJSON = items.toString();

        AdlApp.getInstance().getPrefs().putString("binderJSON", idJSON);
        Toast toast = Toast.makeText(activity, "Successfully Added", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Returns null for any other id.
     */
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1001 : {
                dialog = createRatingDialog();
                break;
            }
            default :
                break;
        }
        return dialog;
    }

    /**
     * Clears the stars when the rating dialog closes, so reopening it for another node starts at
     * zero.
     */
    protected void onDialogDismissed(int id, Dialog dialog) {
        switch(id) {
            case 1001 : {
                resetRating(dialog);
                break;
            }
            default :
                break;
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Only pendingNode is saved, as CmsValue JSON under drupalNode; nothing is written when no
     * rating is pending.
     */
    public void saveState(Bundle outState) {
        if (pendingNode != null) {
            CmsValue value = pendingNode.toValue();
            outState.putString("drupalNode", value.toJson());
        }
    }

    /**
     * The bundle must be non-null; a missing drupalNode entry leaves pendingNode unchanged.
     */
    public void restoreState(Bundle savedInstanceState) {
        String json = savedInstanceState.getString("drupalNode");
        if (json != null) {
            CmsValue value = CmsValue.fromJson(json);
            pendingNode = new DrupalNode(value);
        }
    }

    /**
     * Each user action (open, cancel download, rate, share, feedback, binder) calls this first and
     * does nothing itself on false.
     */
    private boolean checkPermission() {
        return AdlApp.getInstance().checkLicense(activity, screen);
    }

    /**
     * The submit and cancel listeners keep a reference to this dialog so they can close it.
     */
    private Dialog createRatingDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(LayoutIds.rate_drupal_node);
        dialog.setTitle("Choose a rating");
        Button submitButton = (Button)dialog.findViewById(ViewIds.submitButton);
        submitButton.setOnClickListener(new RatingSubmitListener(this, dialog));
        Button cancelButton = (Button)dialog.findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(new RatingCancelListener(this, dialog));
        return dialog;
    }

    private void resetRating(Dialog dialog) {
        RatingBar ratingBar = (RatingBar)dialog.findViewById(ViewIds.ratingBar);
        ratingBar.setRating(0);
    }

    /**
     * Called from RatingSubmitListener. For example, 3.5 stars gives 3.5 * 20 + 0.5 = 70.5, cast
     * to 70, and 4 stars gives 80. The dialog is dismissed before the save task starts. The vote
     * goes to pendingNode, so that field must already be set, as rateNode or restoreState does.
     */
    void submitRating(Dialog dialog) {
        RatingBar ratingBar = (RatingBar)dialog.findViewById(ViewIds.ratingBar);
        float rating = ratingBar.getRating();

        // stars (0-5) are sent as a vote on a 0-100 scale
        String ratingResult4 = "" + (int) (rating * 20.0F + 0.5);

        dialog.dismiss();

        startTask(new RatingSaveTask(screen, pendingNode, ratingResult4), "Saving");
    }

    /**
     * Reads the comma-separated nid list written by RatingSaveTask. Entries are trimmed, so the
     * stored text 12, 34 matches nid 34. A missing preference means nothing has been rated.
     */
    private boolean hasRated(DrupalNode node) {
        String idsRatedString = AdlApp.getInstance().getPrefs().getString("drupalnidsrated", null);
        if (idsRatedString != null) {
            String[] idsRated = idsRatedString.split(",");
            for (String nid : idsRated) {
                if (node.getNid().equals(nid.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hands the task to showNotice on whichever of the three base activity types this is; any
     * other activity type throws IllegalStateException.
     */
    private void startTask(AdlTask task, String noticeText) {
        if (activity instanceof AdlActivity) {
            ((AdlActivity)activity).showNotice(task, noticeText);
        } else if (activity instanceof AdlListActivity) {
            ((AdlListActivity)activity).showNotice(task, noticeText);
        } else if (activity instanceof AdlTabActivity) {
            ((AdlTabActivity)activity).showNotice(task, noticeText);
        } else {
            throw new IllegalStateException("Cannot start task from activity " + activity);
        }
    }

}
