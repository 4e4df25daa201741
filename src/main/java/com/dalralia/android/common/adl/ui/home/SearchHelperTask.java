/*
 * Base for search tasks. On success deliverResult looks up the SearchHelper owned by the receiving
 * activity and passes it to the subclass's onResult. On error it logs the exception and shows a
 * long toast with the error message instead.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.adl.ui.activity.DynListActivity;
import com.dalralia.android.common.util.ErrorMessages;

abstract class SearchHelperTask extends AdlTask {

    public abstract void onResult(SearchHelper searchHelper);

    public void deliverResult(final Activity activity) {

        if (getError() == null) {
            SearchHelper searchHelper = getSearchHelper(activity);
            // searchHelper is null when the activity is neither a HomeActivity nor a
            // DynListActivity, and onResult then receives null.
            onResult(searchHelper);
        } else {
            // The exception is logged with its stack trace under the SearchHelper tag.
            Log.w(SearchHelper.TAG, ErrorMessages.getMessage(getError()), getError());

            Toast.makeText(activity, "Error: " + ErrorMessages.getMessage(getError()),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the search helper of the given activity, or null if it has none.
     *
     * @param activity The activity.
     */
    private SearchHelper getSearchHelper(final Activity activity) {
        SearchHelper searchHelper = null;
        if (activity instanceof HomeActivity) {
            searchHelper = ((HomeActivity) activity).getSearchHelper();
        } else if (activity instanceof DynListActivity) {
            searchHelper = ((DynListActivity) activity).getSearchHelper();
        }
        return searchHelper;
    }

}
