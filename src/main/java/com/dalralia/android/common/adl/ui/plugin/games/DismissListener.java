/*
 * Closes the dialog whose button was clicked; the result dialog that TriviaForm shows after a
 * submission uses it for its Ok button.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener
{
    final TriviaForm owner;

    DismissListener(TriviaForm owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
