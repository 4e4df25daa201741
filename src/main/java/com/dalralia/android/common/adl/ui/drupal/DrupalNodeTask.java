/*
 * Base for background tasks on a single node whose results are applied through the
 * DrupalNodeActions of a DrupalNodeListActivity. Subclasses do the remote work in runInBackground
 * and define the UI-side effect in applyTo. deliverResult applies the result when there is no
 * error, or when requiresNetwork is set and the error is a StreamException. Any other error
 * becomes a long toast.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StreamException;

abstract class DrupalNodeTask extends AdlTask {

    protected Screen screen;
    protected DrupalNode node;
    /**
     * Used only by rating saves; ContentOpenTask passes null.
     */
    protected String voteValue;

    /**
     * Defaults to false. ContentOpenTask sets it so opening still proceeds offline, while
     * RatingSaveTask leaves it false, so its network errors are shown.
     */
    protected boolean requiresNetwork;

    public DrupalNodeTask(Screen screen, DrupalNode node, String voteValue) {
        this.screen = screen;
        this.node = node;
        this.voteValue = voteValue;
    }

    public abstract void applyTo(DrupalNodeActions owner);

    @Override
    public void deliverResult(Activity activity) {
        if (getError() == null) {
            applyTo(resolveActions(activity));
        } else if (requiresNetwork && (getError() instanceof StreamException)) {
            // network failures are ignored and the result applied anyway
            Log.w(DrupalNodeActions.TAG, "Operation failed due to lack of network access.  Ignored.");
            applyTo(resolveActions(activity));
        } else {
            Toast toast = Toast.makeText(activity, "Error: " + ErrorMessages.getMessage(getError()), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Only a DrupalNodeListActivity can supply the actions, so these tasks must be started from
     * one; any other activity throws IllegalStateException.
     */
    private DrupalNodeActions resolveActions(Activity activity) {
        if (activity instanceof DrupalNodeListActivity) {
            return ((DrupalNodeListActivity)activity).getActions();
        } else {
            throw new IllegalStateException("Cannot determine actions from activity " + activity);
        }

    }

}
