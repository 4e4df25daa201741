/*
 * Activity that shows one web page, configured entirely from intent extras. onCreate builds a
 * WebViewController, sets up optional buttons from the screen's "next-screen" value, and then
 * loads either inline HTML or a URL by GET or POST. Lifecycle, saved state, the back key and
 * activity results are all forwarded to the controller. "next-screen" is a "|"-separated list: a
 * button label, a target screen id, and optionally a confirm label and message. The buttons, the
 * confirm dialog and navigation each parse it again. The options menu can show Facebook, Twitter
 * and email sharing.
 */
package com.dalralia.android.common.adl.ui.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.util.StringUtils;
import com.dalralia.android.common.ScreenLayoutIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class WebActivity extends AdlActivity {
	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_CONFIRM = 1;
	
	private WebViewController webController;
	/**
	 * Stays false until onCreate has read sharingEnabled, so onPrepareOptionsMenu leaves the
	 * menu's own visibility alone before then.
	 */
	private boolean pageReady;
	private boolean sharingEnabled;
	/**
	 * Kept so onCreate can re-apply sharing visibility if the menu already exists.
	 */
	private Menu optionsMenu;
	
	private String title, url;
	private Screen screenConfig;

	@Override
	public int getLayoutId() {
		return LayoutIds.web;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CookieSyncManager.getInstance().startSync();
		
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras() returns null when it has
		// none.
		title = intent.getExtras().getString("title");
		url = intent.getExtras().getString("url");
		String adlScreen = intent.getExtras().getString("adlScreen");
		sharingEnabled = intent.getExtras().getBoolean("enableSharing", false);
		String html = intent.getExtras().getString("html");
		String baseUrl = intent.getExtras().getString("baseUrl");
		// Tracking and adding user parameters default to on, and sharing and the done button
		// default to off.
		boolean track = intent.getExtras().getBoolean("track", true);
		boolean showDoneButton = intent.getExtras().getBoolean("showDoneButton", false);
		boolean addUserParamsToUrl = intent.getExtras().getBoolean("addUserParamsToUrl", true);
		String method = intent.getExtras().getString("method");
		
		if (title != null) {
			setTitle(title);
		}
		
		if (adlScreen != null) {
			screenConfig = AdlApp.getInstance().getAppletStore().getScreen(adlScreen);
		}

		// configure the web view
		WebView webView = (WebView) findViewById(ViewIds.webView);
		ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.progress);
		webController = new WebViewController(this, webView, progressBar, screenConfig);
		
		// configure the button bar
		LinearLayout buttonBar = (LinearLayout) findViewById(ViewIds.buttonBar);
		if (screenConfig != null) {
			String nextScreenField = screenConfig.getValue("next-screen");
			if (nextScreenField != null && !nextScreenField.equals("")) {
				// For example, "Continue|terms2" splits into two parts, which is enough for the
				// accept and cancel buttons; the confirm parts are optional.
				List<String> nextScreenParts = StringUtils.split(nextScreenField, "|", true);
				if (nextScreenParts.size() >= 2) {
					String nextScreenLabel = nextScreenParts.get(0);
					Button button = (Button)findViewById(ViewIds.acceptButton);
					button.setText(nextScreenLabel);
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new ReloadClickListener(this));
					
					button = (Button)findViewById(ViewIds.cancelButton);
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new CloseClickListener(this));
					
					buttonBar.setVisibility(View.VISIBLE);
				}
			}
		}
		if (showDoneButton) {
			Button button = (Button)findViewById(ViewIds.doneButton);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new HomeClickListener(this));
			
			buttonBar.setVisibility(View.VISIBLE);
		}
		
		// load the web page
		pageReady = true;
		if (optionsMenu != null) {
			onPrepareOptionsMenu(optionsMenu);
		}
		// Inline HTML wins over a URL. If both are empty, nothing is loaded.
		if (html != null && !html.equals("")) {
			webController.loadHtml(html, baseUrl);
		} else if (url != null && !url.equals("")) {
			// Only "post", in any letter case, sends a POST; any other value loads by GET.
			if (method != null && method.equalsIgnoreCase("post")) {
				webController.postUrl(url, track, addUserParamsToUrl);
			} else {
				webController.loadUrl(url, track, addUserParamsToUrl);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView's back/forward history so restoreState can rebuild it after the
		// activity is recreated.
		webController.saveState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		webController.restoreState(savedState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Android calls this only when the activity handles configuration changes itself and is
		// not recreated. The container is laid out again for the new size.
		findViewById(ViewIds.webContainer).requestLayout();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ScreenLayoutIds.web, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		optionsMenu = menu;
		
		// The three share items must exist in the inflated menu, or findItem returns null here.
		if (pageReady) {
			MenuItem fbItem = menu.findItem(ViewIds.shareViaFacebook);
			MenuItem twitterItem = menu.findItem(ViewIds.shareViaTwitter);
			MenuItem emailItem = menu.findItem(ViewIds.shareViaEmail);

			fbItem.setVisible(sharingEnabled);
			twitterItem.setVisible(sharingEnabled);
			emailItem.setVisible(sharingEnabled);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		if (item.getItemId() == ViewIds.shareViaFacebook) {
			shareViaFacebook();
			handled = true;
		} else if (item.getItemId() == ViewIds.shareViaTwitter) {
			shareViaTwitter();
			handled = true;
		} else if (item.getItemId() == ViewIds.shareViaEmail) {
			shareViaEmail();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case DIALOG_CONFIRM:
			dialog = createConfirmDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case DIALOG_CONFIRM:
			prepareConfirmDialog(dialog);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		webController.onHostPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		webController.onHostResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first steps through the WebView's history. Only when there is no history does it
		// stop the load and close the activity. The key is always reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			if (!webController.goBack()) {
				webController.stopLoading();
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwarded so a file-chooser result reaches the callback stored on the controller.
		webController.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void shareViaFacebook() {
		// build the share url
		try {
			ClickTracker.getInstance().registerClick("facebook", title, url);
			
			Intent intent = new Intent(this, WebActivity.class);
			// The share page opens in a new WebActivity with tracking off, so the share itself is
			// only counted once, as the "facebook" click above.
			String shareUrl = "http://m.facebook.com/sharer.php?u=" + URLEncoder.encode(url, "UTF-8");
			intent.putExtra("title", "Share Via Facebook");
			intent.putExtra("url", shareUrl);
			intent.putExtra("track", false);
			startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this should never happen
			throw new RuntimeException(e);
		}
	}
	
	private void shareViaTwitter() {
		// build the share url
		try {
			ClickTracker.getInstance().registerClick("twitter", title, url);
			
			Intent intent = new Intent(this, WebActivity.class);
			// The tweet text falls back to the URL when no title was given.
			String shareUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(title != null ? title : url, "UTF-8") + "&url=" + URLEncoder.encode(url, "UTF-8");
			intent.putExtra("title", "Share Via Twitter");
			intent.putExtra("url", shareUrl);
			intent.putExtra("track", false);
			startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this should never happen
			throw new RuntimeException(e);
		}
	}
	
	private void shareViaEmail() {
		AdlApp.getInstance().getViewController().sendEmail(this, title, "Please click on the following link to view the article.\n" + url, url);
	}
	
	/**
	 * The button label and message come from parts 2 and 3. For example, "Go|next|Agree|Accept
	 * terms?" gives an "Agree" button and the message "Accept terms?". With fewer parts, the
	 * button reads "Confirm" and the message is empty.
	 */
	private Dialog createConfirmDialog() {
		String confirmLabel = "Confirm";
		String confirmMsg = "";
		if (screenConfig != null) {
			String nextScreenField = screenConfig.getValue("next-screen");
			if (nextScreenField != null && !nextScreenField.equals("")) {
				List<String> nextScreenParts = StringUtils.split(nextScreenField, "|", true);
				if (nextScreenParts.size() >= 4) {
					confirmLabel = nextScreenParts.get(2);
					confirmMsg = nextScreenParts.get(3);
				}
			}
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Confirmation");
		dialog.setMessage(confirmMsg);
		dialog.setCancelable(true);
		dialog.setPositiveButton(confirmLabel, new ConfirmDialogListener(this));
		dialog.setNegativeButton("Cancel", new CancelDialogListener(this));
		return dialog.create();
	}
	
	private void prepareConfirmDialog(Dialog dialog) {
		// nothing to do
	}
	
	/**
	 * A "next-screen" value with four or more parts needs a confirmation first. Otherwise the app
	 * navigates right away.
	 */
	final void confirmThenNavigate() {
		if (screenConfig != null) {
			String nextScreenField = screenConfig.getValue("next-screen");
			if (nextScreenField != null && !nextScreenField.equals("")) {
				List<String> nextScreenParts = StringUtils.split(nextScreenField, "|", true);
				if (nextScreenParts.size() >= 4) {
					showDialog(DIALOG_CONFIRM);
					return;
				}
			}
		}
		
		navigateToNextScreen();
	}
	
	/**
	 * Part 1 is the target screen id. A missing config, too few parts, or a failure in
	 * startScreenById all end up in the catch block and are shown through delegate.showError; no
	 * exception leaves this method.
	 */
	final void navigateToNextScreen() {
		try {
			if (screenConfig != null) {
				String nextScreenField = screenConfig.getValue("next-screen");
				if (nextScreenField != null && !nextScreenField.equals("")) {
					List<String> nextScreenParts = StringUtils.split(nextScreenField, "|", true);
					if (nextScreenParts.size() >= 2) {
						String nextScreenName = nextScreenParts.get(1);
						AdlApp.getInstance().getViewController().startScreenById(this, nextScreenName);
						return;
					}
				}
			}
			
			throw new RuntimeException("Could not determine the next ADL screen to go to.");
		} catch (Exception e) {
			delegate.showError(e);
		}
	}
	
	final void goHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP brings an existing HomeActivity forward and removes the activities above it.
		// finish() also closes this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
