/*
 * Opens the entry tapped in the applet list. An applet-level entry loads the applet and returns to
 * the home activity. A screen entry loads the applet and starts that screen, leaving the list in
 * place.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.home.HomeActivity;

class SetAppletItemClickListener implements AdapterView.OnItemClickListener {

    final SetAppletActivity activity;

    SetAppletItemClickListener(SetAppletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            AppletEntry obj = (AppletEntry) parent.getAdapter().getItem(position);

            if (obj.getScreen() == null) {
                // The applet is loaded by its name, while the home activity receives its short
                // name.
                AdlApp.getInstance().loadApplet(obj.getApplet().getName());

                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("applet", obj.getApplet().getShortName());
                // CLEAR_TOP removes activities above an existing home activity, and finishing this
                // activity takes the picker off the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                AdlApp.getInstance().loadApplet(obj.getApplet().getName());
                AdlApp.getInstance().getViewController().startScreen(activity, obj.getScreen());
            }
        } catch (Exception ex) {
            // Any exception from the lookup, loading or navigation is shown through the delegate
            // and does not leave the click handler.
            activity.delegate.showError(ex);
        }
    }
}
