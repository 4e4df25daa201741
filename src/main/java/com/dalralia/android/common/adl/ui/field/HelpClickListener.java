/*
 * Forwards help-button clicks to the owning label row, which rechecks whether help should open.
 */
package com.dalralia.android.common.adl.ui.field;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
    final LabelItemView owner;

    HelpClickListener(LabelItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View button) {
        owner.onHelpClicked();
    }
}
