/*
 * Shows a grid of content categories for one configured screen and opens the node list for the
 * chosen category. onCreate looks up the screen named by the adlScreen extra and builds the item
 * array from three comma-separated screen values. It then sets the background and fills the grid,
 * giving each cell a DrupalIconClickListener that calls back into openNodeList. When the
 * configuration yields exactly one category, the activity finishes itself and goes straight to
 * that category's node list, passing its own title.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.CarouselConfigurator;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.ui.view.IconGridLayout;
import com.dalralia.android.common.util.StringUtils;

import java.util.List;

public class DrupalActivity extends AdlActivity {
	private Screen screen;
	private DrupalContentItem[] items;
	private boolean hideLabels;
	
	@Override
	public int getLayoutId() {
		return LayoutIds.drupal_top_content;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String adlScreen = intent.getStringExtra("adlScreen");		
		this.screen = AdlApp.getInstance().getAppletStore().getScreen(adlScreen);
		String hidelabel = this.screen.getValue("hidelabels");
		// Only the exact string "1" hides labels; a missing value or any other text leaves them
		// shown.
		this.hideLabels = (hidelabel != null && hidelabel.equals("1"));
		
		if (title != null) {
			setTitle(title);
		}
		
		loadItems();
		
		// With exactly one category, finish() takes this screen off the back stack, so Back from
		// that category's node list does not return to a one-icon grid.
		if (this.items.length == 1) {
			finish();
			openNodeList(this.items[0], title);
		}
		applyBackground();	
		
		populateGrid();
	}	
	
	private void applyBackground() {
		View content = findViewById(ViewIds.content);
		// Black fills the view under whatever loadBackground applies. The image URL is the applet
		// store's landscape or portrait value, picked by resolveOrientationValue.
		content.setBackgroundColor(0xFF000000);
		
		String background = CarouselConfigurator.resolveOrientationValue(this, AdlApp.getInstance().getAppletStore().getLandscapeUrl(), AdlApp.getInstance().getAppletStore().getPortraitUrl());		
		getDialogManager().loadBackground(content, background);
	}

	/**
	 * Builds one DrupalContentItem per index, so position i of contentlabels, contenttypetids and
	 * contenticons describes the same category. For example, labels "A,B", tids "3,7" and icons
	 * "x,y" give items (x, A, 3) and (y, B, 7). A missing property or a length mismatch throws
	 * IllegalArgumentException out of onCreate.
	 */
	private void loadItems() {
		String labelsVal = this.screen.getValue("contentlabels");
		if (labelsVal == null) throw new IllegalArgumentException("Drupal screen is missing contentlabels property");

		String tidsVal = this.screen.getValue("contenttypetids");
		if (tidsVal == null) throw new IllegalArgumentException("Drupal screen is missing contenttypetids property");

		String iconsVal = this.screen.getValue("contenticons");
		if (iconsVal == null) throw new IllegalArgumentException("Drupal screen is missing contenticons property");
		
		List labels = StringUtils.split(labelsVal, ',', true);
		List tids = StringUtils.split(tidsVal, ',', true);
		List icons = StringUtils.split(iconsVal, ',', true);
		
		if (tids.size() != labels.size() || tids.size() != icons.size()) {
			throw new IllegalArgumentException("Unequal number of elements in contentlabels, contenttypetids, and contenticons");
		}
		
		this.items = new DrupalContentItem[tids.size()];
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = new DrupalContentItem((String) icons.get(i), (String) labels.get(i), (String) tids.get(i));
		}
	}
	
	public void populateGrid() {
		Applet appletStore = AdlApp.getInstance().getAppletStore();
		IconGridLayout grid = (IconGridLayout) findViewById(ViewIds.grid);

		grid.removeAllViews();
		grid.setItemLayout(0);
		grid.setNumColumns(3);
		grid.setShowLabels(!this.hideLabels);
		
		String disableIconShadow = this.screen.getValue("disable-icon-shadow");
		boolean showShadow = !(disableIconShadow != null && disableIconShadow.equals("1"));
		grid.setShowShadow(showShadow);

		// sentinel meaning "no valid foreground color configured"
		int color = 0xDEADBEEF;
		if (appletStore.getScreensForeground() != null) {
			// A foreground value that parseColor rejects is ignored, which leaves the sentinel in
			// place and the grid's own text color unchanged.
			try {
				color = AdlApp.parseColor(appletStore.getScreensForeground());
			}
			catch (IllegalArgumentException ex) {}
		}
		if (color != 0xDEADBEEF) {
			grid.setTextColor(color);
		}

		for (int i=0; i < this.items.length; i++) {
			DrupalContentItem item = this.items[i];
			DrupalIconClickListener cl = new DrupalIconClickListener(this, item);
			grid.addItem(item.getIconUrl(), 0, item.getLabel(), cl);
		}
		grid.fillRow();
	}
	
	/**
	 * Passes the screen key rather than the Screen, so DrupalNodeListActivity looks it up again.
	 * The title is the activity title on the single-item path and the item label for a grid click.
	 */
	void openNodeList(DrupalContentItem item, String title) {
		Intent intent = new Intent(this, DrupalNodeListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("adlScreen", this.screen.getKey());
		intent.putExtra("contentTid", item.getTid());
		intent.putExtra("contentIconUrl", item.getIconUrl());
		startActivity(intent);
	}
}
