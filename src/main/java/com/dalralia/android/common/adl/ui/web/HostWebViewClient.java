/*
 * Sends WebView navigation and load events back to the controller and the app. Links that the
 * app's view controller does not accept as in-app web content are passed to it and never loaded
 * here. A page start arms the controller's watchdog, and a page finish or error cancels it; errors
 * are also shown through notifyHostError. Finished pages flush cookies, and HTTP auth challenges
 * are answered from credentials the WebView has stored.
 */
package com.dalralia.android.common.adl.ui.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.MimeTypes;

class HostWebViewClient extends WebViewClient {
	final WebViewController host;
	
	HostWebViewClient(WebViewController host) {
		this.host = host;
	}
	
	/**
	 * Returning true stops the WebView from loading the URL, and false lets it load. The MIME type
	 * is guessed from the URL string alone.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// urls the web view should not load are opened by the view controller instead
		boolean handled = false;
		Uri uri = Uri.parse(url);
		String mimeType = MimeTypes.getMimeType(url);
		if (!AdlApp.getInstance().getViewController().isInAppWebUrl(uri, mimeType)) {
			AdlApp.getInstance().getViewController().openUrlWithMimeType(host.activity, url, null, false, mimeType);
			handled = true;
		}
		return handled;
	}
	
	@Override
	public void onReceivedError(WebView view, int failingErrorCode, String description, String failingUrl) {
		super.onReceivedError(view, failingErrorCode, description, failingUrl);
		// An error ends the load, so the watchdog armed in onPageStarted is stopped before the
		// user is told.
		host.cancelTimeout();
		Log.w(WebViewController.TAG, "Web Browser Error: error=" + failingErrorCode + "desc=" + description + "url=" + failingUrl);
		host.notifyHostError(description);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		host.startTimeout();
		Log.d(WebViewController.TAG, "Web.pageStarted: " + url);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		host.cancelTimeout();
		// Cookies are flushed after each completed page so a session survives the process.
		CookieSyncManager.getInstance().sync();
		Log.d(WebViewController.TAG, "Web.pageFinished: " + url);
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		Log.d(WebViewController.TAG, "Web.loadResource: " + url);
	}
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		String[] userPass = view.getHttpAuthUsernamePassword(host, realm);
		if (userPass == null) {
			// If no credentials are stored for a host with a port, the lookup is retried without
			// the port. For example, "intranet:8443" is retried as "intranet" with the same realm.
			int iColon = host.indexOf(':');
			if (iColon >= 0) {
				String generalHost = host.substring(0, iColon);
				userPass = view.getHttpAuthUsernamePassword(generalHost, realm);
			}
		}
		if (userPass != null) {
			handler.proceed(userPass[0], userPass[1]);
		} else {
			// With no stored credentials, the default WebViewClient handling applies.
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
}
