package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Responds to click events on the camera screen's action button.
 */
class CameraButtonListener implements View.OnClickListener {
    /**
     * The activity whose upload is started on every click.
     */
    final CameraActivity activity;

    CameraButtonListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.upload();
    }
}
