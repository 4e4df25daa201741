/*
 * Cancel button of the rating dialog: cancels the dialog without submitting, so no vote is sent
 * and pendingNode keeps its node.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Dialog;
import android.view.View;

class RatingCancelListener implements View.OnClickListener {

    final DrupalNodeActions owner;

    private final Dialog dialog;

    RatingCancelListener(DrupalNodeActions owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }

}
