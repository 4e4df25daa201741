package com.dalralia.android.common.adl.ui.field;

import android.view.View;

/**
 * Forwards label clicks to the same help handling as the button.
 */
class LabelClickListener2 implements View.OnClickListener {
    final LabelItemView owner;

    LabelClickListener2(LabelItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onHelpClicked();
    }
}
