package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

/**
 * Listener that finishes the Home Activity when clicked.
 */
class FinishClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    /**
     * Constructs a new instance.
     *
     * @param _activity The home activity to finish on click.
     */
    FinishClickListener(final HomeActivity _activity) {
        activity = _activity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
