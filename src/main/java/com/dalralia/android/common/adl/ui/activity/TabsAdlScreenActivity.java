/*
 * Builds one tab per page of the screen named by the adlScreen extra. Each tab hosts the activity
 * intent the view controller creates for that page, and its tag is its index. On API 11 and later
 * the options menu belongs to the current tab's activity: TabChangeListener invalidates the menu
 * on each switch, and onPrepareOptionsMenu rebuilds it from that activity when the tag has
 * changed. Menu item selection is also offered to that activity first.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.adl.Page;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;

public class TabsAdlScreenActivity extends AdlTabActivity {

	/**
	 * Tag of the tab the menu was last built for; it is null until the first prepare, so the first
	 * prepare always rebuilds.
	 */
	private String selectedTabTag;
	
	@Override
	public int getTabLayoutId() {
		return LayoutIds.tabs_screen;
	}
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final String screenName = getIntent().getExtras().getString("adlScreen");
		final Screen screen = AdlApp.getInstance().getAppletStore().getScreen(screenName);

		// configure the title
		setTitle(screen.getName());
		
		// configure the tab host
		final TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		
		// add the tabs
		int tabIndex = 0;
		final TabWidget tabWidget = tabHost.getTabWidget();
		for (final Page page : screen.getPages()) {
			// Tags are the decimal index, "0", "1" and so on, in the order of screen.getPages().
			final TabHost.TabSpec spec = tabHost.newTabSpec(""+tabIndex).setIndicator(page.getName());
			spec.setContent(AdlApp.getInstance().getViewController().createScreenIntent(this, screen, page));
			tabHost.addTab(spec);
			// The tab just added is at position tabIndex in the widget, so its icon view is found there.
			final View tabView = tabWidget.getChildTabViewAt(tabIndex);
			ImageView imageView = ((ImageView)tabView.findViewById(android.R.id.icon));
			getDialogManager().loadTabImage(imageView, page.getIcon());
			tabIndex++;
		}
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	if (Build.VERSION.SDK_INT >= 11) {
    		final String currentTag = getTabHost().getCurrentTabTag();
    		// Rebuilds only when the tab has changed, and clears first so the previous tab's items
    		// are dropped.
    		if (!currentTag.equals(selectedTabTag)) {
    			selectedTabTag = currentTag;
    			final Activity activity = getLocalActivityManager().getActivity(currentTag);
    			menu.clear();
    			activity.onCreateOptionsMenu(menu);
    			activity.onPrepareOptionsMenu(menu);
        	}
    	}
		return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	if (Build.VERSION.SDK_INT >= 11) {
    		final String currentTag = getTabHost().getCurrentTabTag();
			final Activity activity = getLocalActivityManager().getActivity(currentTag);
    		// The tab's activity gets the first chance, and only items it does not handle reach
    		// the default handling.
    		if (activity.onOptionsItemSelected(item)) {
    			return true;
    		}
    	}
    	return super.onOptionsItemSelected(item);
    }

    @TargetApi(11)
    final void refreshOptionsMenu() {
    	// Below API 11 nothing is invalidated, matching the menu methods, which skip delegation
    	// there.
    	if (Build.VERSION.SDK_INT >= 11) {
    		invalidateOptionsMenu();
    	}
    }
}
