/*
 * Holds its LabelItemView and calls onHelpClicked on every click, whichever view was clicked.
 */
package com.dalralia.android.common.adl.ui.field;

import android.view.View;

/**
 * Forwards label clicks to the same help handling as the button.
 */
class LabelItemClickListener implements View.OnClickListener {
    final LabelItemView owner;

    LabelItemClickListener(LabelItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onHelpClicked();
    }
}
