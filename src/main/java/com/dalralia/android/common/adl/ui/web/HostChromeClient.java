/*
 * Passes WebView browser events to the shared WebViewController. Page titles become the activity
 * title, load progress drives the optional progress bar, and console messages go to the log. A
 * file-chooser request stores the WebView's callback on the controller and starts a system content
 * picker with FILE_CHOOSER_REQUEST_CODE. The activity must forward onActivityResult to the
 * controller, which delivers the chosen Uri and clears the callback.
 */
package com.dalralia.android.common.adl.ui.web;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HostChromeClient extends WebChromeClient {
	final WebViewController host;
	
	HostChromeClient(WebViewController host) {
		this.host = host;
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		
		host.activity.setTitle(title);
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (host.progressBar != null) {
			host.progressBar.setProgress(newProgress);
			// At 100 the bar is hidden. Any lower value, such as a new page starting, shows it
			// again.
			if (newProgress >= 100) {
				host.progressBar.setVisibility(View.GONE);
			} else {
				host.progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(WebViewController.TAG, "Web Console " + consoleMessage.messageLevel() + ": " + consoleMessage.message() + ", from " + consoleMessage.sourceId() + " on line " + consoleMessage.lineNumber());
		return super.onConsoleMessage(consoleMessage);
	}
	
	/**
	 * WebViewController.onActivityResult matches results against this code, so other requests from
	 * the host activity must use different codes.
	 */
	protected static final int FILE_CHOOSER_REQUEST_CODE = 67001;

	public void openFileChooser(ValueCallback filePathCallback) {
		openFileChooser(filePathCallback, null, null);
	}
	
	public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
		openFileChooser(filePathCallback, acceptType, null);
	}
	
	/**
	 * The capture argument is accepted but not used.
	 */
	public void openFileChooser(ValueCallback filePathCallback, String acceptType, String capture) {
		// default to anything if no acceptType got passed in
		if (acceptType == null || acceptType.equals("")) {
			acceptType = "*/*";
		}
		
		// prep for return value
		host.filePathCallback = filePathCallback;
		
		// prepare and show the dialog for file selection
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(acceptType);
		host.activity.startActivityForResult(Intent.createChooser(intent, "Choose File"), FILE_CHOOSER_REQUEST_CODE);
	}
}
