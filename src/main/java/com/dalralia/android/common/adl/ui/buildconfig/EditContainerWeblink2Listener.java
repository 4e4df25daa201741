/*
 * Forwards each click to the container activity's openWeblink2; the listener adds no check, so
 * every click opens the link again.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that opens the second web link on the container screen.
 */
class EditContainerWeblink2Listener implements View.OnClickListener {

        final EditContainerActivity activity;

        EditContainerWeblink2Listener(EditContainerActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
                activity.openWeblink2();
        }
}
