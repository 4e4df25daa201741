/*
 * Looks up the campaign names for one account over HTTP in the background, then drives the account
 * selection screen with the result. runInBackground builds the request URL from app config, reads
 * a JSON object and keeps its keys, sorted without regard to case. deliverResult hands that array
 * to SetAccountAppActivity, so it relies on runInBackground having set campaigns whenever
 * getError() is null.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.net.Uri;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Campaign search task.
 */
class AccountCampaignTask extends AdlTask {
    private String account;

    //Result
    private String[] campaigns;

    /**
     * Creates a new campaign search task.
     *
     * @param account the account to get campaigns for
     */
    public AccountCampaignTask(String account) {
        this.account = account;
    }

    @Override
    public void runInBackground() {
        try {
            //Resolve MobileForce base URL
            String apiBaseUrl = AdlApp.getInstance().getConfig().getValue("DalraliaMobileForceBaseUrl");

            // When the config has no base URL, a fixed default is used so the request can still be
            // built.
            if (apiBaseUrl == null) {
                apiBaseUrl = "http://apps.vendor.example/mobileforce/manager";
            }

            // Uri.encode keeps spaces or ampersands in the account from breaking the query string.
            String uri = apiBaseUrl + "/mobile_get_campaigns.php" +
                    "?account=" + Uri.encode(account);

            HttpEntity entity = HttpRequests.get(uri);
            String json = EntityUtils.toString(entity);

            //parse the resulting JSON
            JSONObject obj = new JSONObject(json);
            List campaignList = new ArrayList();

            // Only the keys of the top-level object become campaign names; their values are
            // ignored, and an empty object gives an empty array.
            for (Iterator i = obj.keys(); i.hasNext();) {
                campaignList.add(i.next());
            }

            //Set campaign list
            //noinspection SuspiciousToArrayCall
            this.campaigns = (String[]) campaignList.toArray(new String[campaignList.size()]);
            Arrays.sort(campaigns, new CaseInsensitiveComparator());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void deliverResult(Activity activity) {
        SetAccountAppActivity app = (SetAccountAppActivity) activity;

        if (getError() == null) {
            app.adapter.setItems(campaigns);

            // With no campaigns a null campaign is selected, and with exactly one it is chosen at
            // once. Only with two or more is the list shown.
            if (campaigns.length == 0) {
                app.selectAccount(null);
            } else if (campaigns.length == 1) {
                app.selectAccount(campaigns[0]);
            } else {
                app.showContent();
            }
        } else {
            app.showError(ErrorMessages.getMessage(getError()));
        }
    }

    //Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original exception leave unchanged while the compiler infers
        // T as a RuntimeException, so checked exceptions need no throws clause.
        throw (T) thrown;
    }
}
