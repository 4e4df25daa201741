/*
 * Fetches the message list for a named screen through a MessageLoader and gives it to
 * MessagePluginActivity's adapter, or shows the failure in the activity's error layout.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

class LoadMessagesTask extends AdlTask {
    private List messages;
    private MessageLoader loader;
    private String title;
    private String screen;
    
    public LoadMessagesTask(MessageLoader loader, String title, String screen) {
        this.loader = loader;
        this.title = title;
        this.screen = screen;
    }
    
    @Override
    public void runInBackground() {
        // Looks the Screen up by the name given to the constructor; the activity title is passed
        // as the loader's query string.
        Screen screen = AdlApp.getInstance().getAppletStore().getScreen(this.screen);
        messages = loader.load(screen, title);
    }

    @Override
    public void deliverResult(Activity activity) {
        MessagePluginActivity messagePluginActivity = (MessagePluginActivity)activity;
        // setMessages reapplies the adapter's current search query, so a search made before
        // loading finished still filters the new list.
        if (getError() == null) {
            messagePluginActivity.showContent();
            messagePluginActivity.messageAdapter.setMessages(messages);
        } else {
            // The header update below runs in both cases, so on error it shows the count left from
            // the adapter's earlier list.
            messagePluginActivity.showError(ErrorMessages.getMessage(getError()));
        }
        
        // Update the search result header
        messagePluginActivity.showSearchResultBar(messagePluginActivity.messageAdapter.getSearchQuery(), messagePluginActivity.messageAdapter.getCount());
    }
}
