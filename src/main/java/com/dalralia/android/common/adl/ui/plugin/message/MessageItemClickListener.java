/*
 * Opens the detail screen for the tapped row; the position indexes the adapter's filtered list,
 * not the full message list.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;
import android.widget.AdapterView;

class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final MessagePluginActivity activity;

    MessageItemClickListener(MessagePluginActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openMessageInfo((MessageItem)activity.messageAdapter.getItem(position));
    }
}
