/*
 * Shows a screen's links as a swipeable image gallery with a title and a page indicator. onCreate
 * looks up the screen named by the adlScreen extra and takes either all its links or, when tabName
 * is given, the links of the page whose title matches. The gallery is wired to SlideAdapter,
 * SlideItemClickListener and SlideSelectionListener, which read the titleView and pageControl set
 * here. openLink sends a tapped slide through the app's view controller.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Link;
import com.dalralia.android.common.adl.Page;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.ui.view.PageControl;

import java.util.ArrayList;
import java.util.List;

public class SlidesActivity extends AdlActivity {

	TextView titleView;
	PageControl pageControl;
	
	@Override
	public int getLayoutId() {
		return LayoutIds.slides;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// parse the given screen, to get the list of links
		final Intent intent = getIntent();
		final String title = intent.getStringExtra("title");
		final String screenName = intent.getStringExtra("adlScreen");
		final String tabName = intent.getStringExtra("tabName");
		final Screen screen = AdlApp.getInstance().getAppletStore().getScreen(screenName);
		final List<Link> links;
		// A tab name that matches no page title yields an empty list, so the empty view is shown.
		if (tabName != null) {
			// look for the relevant tab
			List<Link> pageLinks = null;
			for (final Page page : screen.getPages()) {
				if (tabName.equals(page.getTitle())) {
					pageLinks = page.getLinks();
					break;
				}
			}
			if (pageLinks == null) {
				pageLinks = new ArrayList<Link>();
			}
			links = pageLinks;
		} else {
			links = screen.getLinks();
		}

		if (title != null) {
			setTitle((CharSequence)title);
		}
    	titleView = (TextView)findViewById(ViewIds.title);
    	pageControl = (PageControl)findViewById(ViewIds.pageControl);
    	// The indicator's page count equals the link count, which keeps SlideSelectionListener's
    	// positions in range.
    	pageControl.setNumPages(links.size());

    	// configure the gallery
    	SlideAdapter adapter = new SlideAdapter(this, this, LayoutIds.list_item_slide, links);
    	Gallery gallery = (Gallery)findViewById(ViewIds.gallery);
    	gallery.setAdapter(adapter);
    	gallery.setOnItemClickListener(new SlideItemClickListener(this));
    	// Lets SlideSelectionListener update the title and indicator while the gallery is still
    	// flinging, not only when it settles.
    	gallery.setCallbackDuringFling(true);
    	gallery.setOnItemSelectedListener(new SlideSelectionListener(this));
    	
    	View contentView = findViewById(ViewIds.content);
    	View emptyView = findViewById(ViewIds.empty);
    	// Exactly one of the content and empty views is visible, depending on whether there is at
    	// least one link.
    	if (links.size() > 0) {
    		contentView.setVisibility(View.VISIBLE);
    		emptyView.setVisibility(View.GONE);
    	} else {
    		contentView.setVisibility(View.GONE);
    		emptyView.setVisibility(View.VISIBLE);
    	}
	}
	
	void openLink(Link link) {
		AdlApp.getInstance().getViewController().openUrl(this, link.getTarget(), link.getTitle());
	}
}
