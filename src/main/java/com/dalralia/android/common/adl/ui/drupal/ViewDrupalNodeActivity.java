/*
 * Shows one node passed in as JSON under the drupalNode extra: icon, title, summary, creation
 * time, rating, rating count and page views. The JSON is the form DrupalNode.toValue produces,
 * parsed back through the CmsValue constructor.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.json.CmsValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ViewDrupalNodeActivity extends AdlActivity {
	private DrupalNode node;
	
	@Override
	public int getLayoutId() {
		return LayoutIds.view_drupal_node;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String jsonNode = intent.getStringExtra("drupalNode");
		this.node = new DrupalNode(CmsValue.parse(jsonNode));

		setTitle(this.node.getTitle());
		
		ImageView icon = (ImageView) findViewById(ViewIds.icon);
		getDialogManager().loadImage(icon, this.node.getIconUrl());
		
		TextView title = (TextView) findViewById(ViewIds.title);
		title.setText(this.node.getTitle());
		
		TextView summary = (TextView) findViewById(ViewIds.summary);
		summary.setText(this.node.getSummary());

		TextView pubDate = (TextView) findViewById(ViewIds.pubDate);
		// The creation time is formatted in UTC as month, day, year, hour:minute and am/pm. A node
		// without a usable created value hides the line.
		if (this.node.getCreated() != null) {
			pubDate.setVisibility(View.VISIBLE);
			TimeZone utc = TimeZone.getTimeZone("UTC");
			DateFormat df = new SimpleDateFormat("MMM d, yyyy, h:mm aa");
			df.setTimeZone(utc);
			pubDate.setText("Published: " + df.format(this.node.getCreated()));
		}
		else {
			pubDate.setVisibility(View.GONE);
		}

		// the stored rating is scaled down by 20 for the rating bar
		RatingBar ratingBar = (RatingBar) findViewById(ViewIds.ratingBar);
		// A stored rating of 80 shows as 4.0 on the bar.
		ratingBar.setRating((float) (this.node.getRating() / 20));
		
		TextView stats = (TextView) findViewById(ViewIds.stats);
		// The singular word is used only for exactly 1, so 1 rating and 12 page views give "(1
		// rating) 12 views".
		stats.setText("(" + this.node.getRatingCount() + " " + (this.node.getRatingCount() == 1 ? "rating" : "ratings") + ") " + this.node.getPageViews() + " " + (this.node.getPageViews() == 1 ? "view" : "views"));
	}	
}
