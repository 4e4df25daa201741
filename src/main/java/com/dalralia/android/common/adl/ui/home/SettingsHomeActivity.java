package com.dalralia.android.common.adl.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.adl.ui.init.EditSettingsActivity;

/**
 * Settings list screen: shows SettingsAdapter items, and SettingsItemClickListener sends each
 * clicked item to handleSetting, which acts on the item's numeric type.
 */
public class SettingsHomeActivity extends AdlListActivity {
    SettingsAdapter adapter;

    /* (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.AdlListActivity#getListLayoutId()
     */
    public int getListLayoutId() {
        return LayoutIds.settings_home;
    }

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // The activity is passed both as the owner and as the context.
        adapter = new SettingsAdapter(this, this);
        setListAdapter(adapter);

        ListView list = getListView();
        // Registers the list for context menus.
        registerForContextMenu(getListView());

        list.setOnItemClickListener(new SettingsItemClickListener(this));
    }

    //-------------------------------------------------------
    // START OF SETTING HANDLERS
    //-------------------------------------------------------

    void handleSetting(final SettingsItem item) {
        // Types 1 and 2 open the settings editor and the binder list. Type 3 always throws. Type 4
        // opens the item's URL, 5 restarts the home screen, and 6 deletes downloads; any other
        // type throws.
        switch (item.getType()) {
            case 1: // edit options
                Intent intent = new Intent(this, EditSettingsActivity.class);
                startActivity(intent);
                break;
            case 2: // my collection
                intent = new Intent(this, BinderListActivity.class);
            	startActivity(intent);
                break;
            case 3:
                throw new IllegalStateException("The 'My Prodiucts' setting action is not implemented.");
            case 4: // external URL
                AdlApp.getInstance().getViewController().openUrl(this, item.getActionUrl(), item.getTitle());
                break;
            case 5: // switch applet
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("forceInit", true);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing HomeActivity.
                // This screen then finishes, so the home screen starts again with forceInit.
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case 6: // flush downloads
                // Clears all stored downloads before showing a short confirmation toast.
                DownloadStorage.getInstance().clearDownloads();

                Toast.makeText(this, "Flushed all downloaded files.", Toast.LENGTH_SHORT).show();
                break;
            default:
                throw new IllegalStateException("Unknown setting type: " + item.getType());
        }
    }
}
