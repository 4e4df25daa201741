/*
 * Submit button of the rating dialog: hands the dialog to DrupalNodeActions.submitRating, which
 * reads the stars, dismisses the dialog and starts the save.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Dialog;
import android.view.View;

class RatingSubmitListener implements View.OnClickListener {

    final DrupalNodeActions owner;

    private final Dialog dialog;

    RatingSubmitListener(DrupalNodeActions owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.submitRating(dialog);
    }

}
