package com.dalralia.android.common.adl.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

/**
 * Tabbed community screen: a posts tab, a post form tab, and an optional feedback web tab.
 */
public class CommunityActivity extends AdlTabActivity {
  @Override
  public int getTabLayoutId() {
    return LayoutIds.tabs_screen;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // The launching intent must carry extras, otherwise getExtras() is null and this throws.
    String title = extras.getString("title");
    setTitle(title);
    
    TabHost tabHost = this.getTabHost();

    // Tab for viewing posts
    TabSpec groupSpec = tabHost.newTabSpec("Community");
    groupSpec.setIndicator("Community", getResources().getDrawable(DrawableIds.ic_tab_group));
    // Create an Intent to launch an Activity for the tab
    Intent groupIntent = new Intent(this, MessagePluginActivity.class);
    // The "url" extra is a code the message plugin resolves, not a real address.
    groupIntent.putExtra("url", "ViewCommunity");
    groupSpec.setContent(groupIntent);
    // Add the tab to the TabHost to display.
    tabHost.addTab(groupSpec);

    // Tab for posting messages
    TabSpec postSpec = tabHost.newTabSpec("Post");
    postSpec.setIndicator("Post", getResources().getDrawable(DrawableIds.ic_tab_chat));
    // Create an Intent to launch an Activity for the tab
    Intent postIntent = new Intent(this, FormPluginActivity.class);
    // Also a code, here for the post form plugin.
    postIntent.putExtra("url", "PostCommunity");
    postSpec.setContent(postIntent);
    // Add the tab to the TabHost to display.
    tabHost.addTab(postSpec);

    // Add a feedback tab if configured
    String feedbackUrl = AdlApp.getInstance().getAppletStore().getValue("communityfeedback");
    
    // The feedback tab only appears when the applet store has a "communityfeedback" value; an
    // empty value still adds the tab.
    if (feedbackUrl != null) {
      TabSpec rateSpec = tabHost.newTabSpec("Feedback");
      rateSpec.setIndicator("Feedback", getResources().getDrawable(DrawableIds.ic_tab_cycle));
      // Create an Intent to launch an Activity for the tab
      Intent rateIntent = new Intent(this, WebActivity.class);
      // Unlike the other tabs, this extra is the actual page address shown by the web activity.
      rateIntent.putExtra("url", feedbackUrl);
      rateSpec.setContent(rateIntent);
      // Add the tab to the TabHost to display.
      tabHost.addTab(rateSpec);
    }
  }
}
