package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.CarouselConfigurator;
import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.android.common.ui.view.SegmentedControlButton;
import com.dalralia.android.common.util.StringUtils;

import java.util.List;

public class CarouselAdlScreenActivity extends AdlActivity
{
	/**
	 * Built in setupGallery; setupFilters reads its filter names, so the gallery must be set up
	 * first.
	 */
	AdlCarouselAdapter adapter;


	@Override
	public int getLayoutId()
	{
		return LayoutIds.adl_screen_carousel;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Extract arguments from Intent
		String title = intent.getStringExtra("title");
		String adlId = intent.getStringExtra("adlScreen");
		
		// Extract screen from store
		Screen screen = AdlApp.getInstance().getAppletStore().getScreen(adlId);
		
		if (title != null)
		{
			setTitle(title);
		}

		applyBackground();
		applyTitleColor();
		// Must run before setupFilters, which uses the adapter created here.
		setupGallery(screen);
		setupFilters(screen);
	}


	private void applyBackground()
	{
		View bg = findViewById(ViewIds.content);
		bg.setBackgroundColor(Color.BLACK);
		String nextLandscapeUrl = AdlApp.getInstance().getAppletStore().getLandscapeUrl();
		String nextPortraitUrl = AdlApp.getInstance().getAppletStore().getPortraitUrl();
		String imageUrl = CarouselConfigurator.resolveOrientationValue(this, nextLandscapeUrl, nextPortraitUrl);
		getDialogManager().loadBackground(bg, imageUrl);
	}


	private void applyTitleColor()
	{
		Applet applet = AdlApp.getInstance().getAppletStore();
		// 0xDEADBEEF marks that no valid color was configured
		int color = 0xDEADBEEF;
		if (applet.getScreensForeground() != null)
		{
			try
			{
				// A color that cannot be parsed keeps the sentinel, so the title keeps its layout
				// color.
				color = AdlApp.parseColor(applet.getScreensForeground());
			}
			catch (IllegalArgumentException e)
			{
				// Ignore
			}
		}
		if (color != 0xDEADBEEF)
		{
			TextView title = (TextView) findViewById(ViewIds.title);
			title.setTextColor(color);
		}
	}


	private void setupGallery(Screen screen)
	{
		Carousel gallery = (Carousel) findViewById(ViewIds.gallery);
		CarouselConfigurator.applyCarouselSettings(gallery, screen.getValues());

		gallery.setOnItemClickListener(new CarouselItemClickListener(this));
		gallery.setOnItemSelectedListener(new CarouselItemSelectedListener(this));

		// Construct and set the adapter on the carousel
		adapter = new AdlCarouselAdapter(this, screen.getLinkedScreens());
		gallery.setAdapter(adapter);
		// With no linked screens nothing is selected, so the title is cleared directly instead of
		// through the selection listener.
		if (adapter.getCount() > 0)
		{
			gallery.setSelection(0);
		}
		else
		{
			setTitleText(null);
		}
	}
	
	
	private void setupFilters(Screen screen)
	{
		List<String> filters;
		String filterStr = screen.getValue("filterorder");
		// A missing or empty "filterorder" means filters come from the adapter.
		if (filterStr == null || filterStr.equals(""))
		{
			// No Filters in 'filterorder' parameter.  
			// Use the filter enumerator in the AdlCarouselAdapter 
			filters = adapter.getFilterNames();
			// One filter or none would give no choice, so the filter bar stays hidden.
			if (filters.size() <= 1)
			{
				return;
			}
		}
		else
		{
			// Filters found in 'filterorder' parameter.  Parse them
			filters = StringUtils.split(filterStr, '|', true);
		}
		
		RadioGroup filterButtons = (RadioGroup) findViewById(ViewIds.segmentedButtonGroup);
		filterButtons.setVisibility(View.VISIBLE);
	
		// Calculate default padding which is 6dp on top and bottom and 10dp on left and right
		int paddingVertical = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics()) + 0.5f);
		int paddingHorizontal = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()) + 0.5f);

		// Ids start at 1 so check(1) below can pick the first button.
		int id = 1;
		for (String filter : filters)
		{
			SegmentedControlButton button = new SegmentedControlButton(this);
			button.setText(filter);
			button.setId(id);
			button.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
			button.setOnCheckedChangeListener(new CarouselFilterCheckListener(this, filter));
			button.setLayoutParams(new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT, 
				RadioGroup.LayoutParams.WRAP_CONTENT)); 
			
			filterButtons.addView(button); 
			
			id++;
		}
		
		// Select the first filter
		filterButtons.check(1);
	}


	/**
	 * Changes the title text to the name of the screen. 
	 * 
	 * @param screen the screen whose name should be placed in the title, or null to clear it
	 */
	final void setTitleText(Screen screen)
	{
		String title = "";
		if (screen != null)
		{
			// Only set the title if labels are not hidden
			String hidelabels = screen.getValue("hidelabels");
			// Only a value of exactly "1" hides the label; a missing value shows the name.
			if (hidelabels == null || !hidelabels.equals("1"))
			{
				title = screen.getName();
			}
		}
		TextView text = (TextView) findViewById(ViewIds.title);
		text.setText(title);
	}


	/**
	 * This method is called when a carousel item is clicked.
	 * 
	 * @param screen the screen of the clicked item
	 */
	final void launchAdl(Screen screen)
	{
		// If disableaction is true, then do nothing
		String disableaction = screen.getValue("disableaction");
		// Only the exact string "1" disables the click; any other value lets it through.
		if (disableaction != null && disableaction.equals("1"))
		{
			return;
		}

		AdlApp.getInstance().getViewController().startScreen(this, screen);
	}
}
