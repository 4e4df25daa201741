/*
 * Shows the message extra passed by callers such as DynListActivity and hides the text view when
 * none is given.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;

/**
 * Displays the error message passed in the intent extras.
 */
public class ErrorActivity extends AdlActivity {
    @Override
    public int getLayoutId() {
        return LayoutIds.error;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView error = (TextView) findViewById(ViewIds.error_message);
        Bundle extras = getIntent().getExtras();
        // Extras must be present, since getExtras() is dereferenced directly.
        String message = extras.getString("message");
        if (message != null) {
            error.setText(message);
        } else {
            error.setVisibility(View.GONE);
        }
    }
}
