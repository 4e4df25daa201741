/*
 * Sets up a WebView for app content and loads pages into it with account and user context
 * attached. The constructor reads the timeout from the applet store, enables JavaScript, DOM
 * storage and plugins, and installs HostChromeClient and HostWebViewClient. Those clients call
 * back into this class's package-private fields and methods. The URL loaders add account and user
 * parameters and record the page in history, with an optional click. The host activity must
 * forward pause, resume, saved state and activity results. A ProgressWatchdog posted on the
 * handler is armed when a page starts and cancelled on finish, error or pause.
 */
package com.dalralia.android.common.adl.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.util.Base64Codec;
import com.dalralia.android.common.util.StringUtils;
import com.dalralia.android.common.ui.image.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WebViewController {
	static final String TAG = WebViewController.class.getName();
	
	/**
	 * The clients read activity, webView and progressBar directly; progressBar may be null.
	 */
	Activity activity;
	WebView webView;
	ProgressBar progressBar;
	/**
	 * Bound to the looper of the constructing thread, so the controller must be created on a
	 * thread that has one, normally the main thread.
	 */
	final Handler handler;
	/**
	 * At most one watchdog at a time. It is set to null on cancel and created again on the next
	 * page start.
	 */
	private ProgressWatchdog timeoutTask;
	long timeoutMillis;
	private Screen config;
	/**
	 * The pending file-chooser callback, set by HostChromeClient and cleared after one result.
	 */
	ValueCallback filePathCallback;
	
	@SuppressLint("SetJavaScriptEnabled")
	public WebViewController(Activity activity, WebView webView, ProgressBar progressBar, Screen config) {
		// member init
		handler = new Handler();
		timeoutMillis = 120000l; // 2 minute default timeout
		this.activity = activity;
		this.webView = webView;
		this.progressBar = progressBar;
		this.config = config;
		
		// process config
		if (AdlApp.getInstance().getAppletStore() != null) {
			String timeoutString = AdlApp.getInstance().getAppletStore().getValue("webTimeoutSeconds");
			if (timeoutString != null && !timeoutString.equals("")) {
				try {
					// The value is in seconds, multiplied as a long; for example, "45" becomes
					// 45000. A value that is not a number keeps the 120000 default.
					timeoutMillis = Integer.parseInt(timeoutString) * 1000l;
				} catch (NumberFormatException e) {
					// keep default value
				}
			}
		}
		
		// prepare the cookie manager
		CookieSyncManager.getInstance().startSync();
		
		// config web view
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new HostChromeClient(this));
		webView.setWebViewClient(new HostWebViewClient(this));
	}
	
	public void loadHtml(String html, String baseUrl) {
		// Anything without the exact lowercase "<html>" tag is treated as a fragment. It is
		// wrapped in a full document with the account stylesheet, the escaped activity title and a
		// device-width viewport.
		if (html.indexOf("<html>") < 0) {
			String css = AdlApp.getInstance().getAccount().getValue("androidcss");
			StringBuilder text = new StringBuilder();
			text.append("<html>\n<head>\n");
			if (css != null) {
				text.append("<link type=\"text/css\" rel=\"stylesheet\" href=\"" + css + "\"/>");
			}
			text.append("<title>").append(StringUtils.escapeXml((String)activity.getTitle())).append("</title>\n");
			text.append("<meta name=\"viewport\" content=\"width=device-width\"/>\n");
			text.append("</head>\n");
			text.append("<body>\n");
			text.append(html).append("\n");
			text.append("</body>\n");
			text.append("</html>\n");
			html = text.toString();
		}
		
		// baseUrl is used to resolve relative links and may be null.
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}
	
	public void loadUrl(String url, boolean track, boolean addUserParamsToUrl) {
		if (url != null && !url.equals("")) {
			if (addUserParamsToUrl) {
				// add the user's query params
				List<NameValuePair> params = buildRequestParams(null);
				String query;
				try {
					query = EntityUtils.toString(new UrlEncodedFormEntity(params, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				url += url.indexOf("?") >= 0 ? "&" : "?";
				url += query;
			}

			// fetch user info from url to use in an "Authorization: Basic" header for the http request
			Map<String, String> headers = new HashMap<String, String>();
			// URI.create throws IllegalArgumentException on a malformed URL. User info such as
			// "u:p" is sent as a Basic auth header holding its Base64 form.
			URI uri = URI.create(url);
			if (uri.getUserInfo() != null) {
				try {
					headers.put("Authorization", "Basic " + Base64Codec.encode(uri.getUserInfo().getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}

			// send the request
			webView.loadUrl(url, headers);
			// Every load is recorded in storage under the activity's current title, whether or not
			// it is tracked.
			AdlApp.getInstance().createStorage().addEntry((String)activity.getTitle(), url);
			if (track) {
				ClickTracker.getInstance().registerClick("open", (String)activity.getTitle(), url);
			}
		}
	}
	
	public void postUrl(String url, boolean track, boolean addUserParamsToUrl) {
		if (url != null && !url.equals("")) {
			URI uri = URI.create(url);
			byte[] postData = null;
			// The URL fragment names the sub-form prefix. For example, "#acme_" also posts the
			// fields whose keys start with "acme_", with the prefix removed. With no parameters
			// and no fragment, postData stays null.
			if (addUserParamsToUrl || uri.getFragment() != null) {
				List<NameValuePair> params = buildRequestParams(uri.getFragment());
				try {
					postData = EntityUtils.toByteArray(new UrlEncodedFormEntity(params, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			// send the request
			webView.postUrl(url, postData);
			AdlApp.getInstance().createStorage().addEntry((String)activity.getTitle(), url);
			if (track) {
				ClickTracker.getInstance().registerClick("open", (String)activity.getTitle(), url);
			}
		}
	}
	
	public void saveState(Bundle outState) {
		webView.saveState(outState);
	}
	
	public void restoreState(Bundle savedState) {
		webView.restoreState(savedState);
	}
	
	public void onHostPause() {
		// web-specific components are paused, when appropriate
		CookieSyncManager.getInstance().stopSync();
		// The watchdog is cancelled here because the page cannot finish while the host is paused.
		cancelTimeout();
		pauseWebView();
	}

	public void onHostResume() {
		// web-specific components are resumed as appropriate
		CookieSyncManager.getInstance().startSync();
		resumeWebView();
	}
	
	public boolean goBack() {
		boolean success = false;
		if (webView.canGoBack()) {
			webView.goBack();
			success = true;
		}
		return success;
	}
	
	public void stopLoading() {
		webView.stopLoading();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only file-chooser results are handled. A cancelled pick or missing data delivers null,
		// which still completes the pending request.
		if (requestCode == HostChromeClient.FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
			// if the file upload returns data, pass it along to the callback
			if (intent != null && resultCode == Activity.RESULT_OK) {
				Uri result = intent.getData();
				filePathCallback.onReceiveValue(result);
			} else {
				filePathCallback.onReceiveValue(null);
			}
			// Cleared so a later result is not delivered to the same callback twice.
			filePathCallback = null;
		}
	}
	
	private void pauseWebView() {
		invokeHiddenMethod("onPause");
	}
	
	private void resumeWebView() {
		invokeHiddenMethod("onResume");
	}
	
	private void invokeHiddenMethod(String methodName) {
		try {
			// Looks up the public method with no arguments on WebView. Any failure is only logged
			// and never thrown.
			Method method = WebView.class.getMethod(methodName);
			method.invoke(webView);
		} catch (Exception e) {
			Log.w(TAG, "Error invoking hidden WebView method " + methodName);
		}
	}
	
	void notifyHostError(String errorMsg) {
		// Only the three listed activity types can show the message; any other host shows nothing.
		if (activity instanceof AdlActivity) {
			((AdlActivity)activity).showText(errorMsg);
		} else if (activity instanceof AdlListActivity) {
			((AdlListActivity)activity).showText(errorMsg);
		} else if (activity instanceof AdlTabActivity) {
			((AdlTabActivity)activity).showText(errorMsg);
		}
	}
	
	/**
	 * Fixed fields come first. Sub-form fields are then taken from authentication inputs, where a
	 * saved preference overrides the field's default, followed by screen values, applet store
	 * properties and account properties. appendParams skips names that are already present, so
	 * earlier sources win.
	 */
	private List<NameValuePair> buildRequestParams(String subFormName) {
		String accountName = AdlApp.getInstance().getAccount().getValue("fmaccount");
		String appName = AdlApp.getInstance().getAccount().getValue("fmapp");
		String email = AdlApp.getInstance().getPrefs().getString("email", null);
		String tph = AdlApp.getInstance().getPrefs().getString("mobile", null);
		String multipleAppSupportSetting = AdlApp.getInstance().getConfig().getValue("DalraliaMultipleAppSupport");
		// "1", or "yes" in any letter case, turns support on, and the value is sent as "YES".
		// Anything else, including no setting, is sent as "NO".
		boolean multipleAppSupport = multipleAppSupportSetting != null ? (multipleAppSupportSetting.equals("1") || multipleAppSupportSetting.equalsIgnoreCase("yes")) : false;
		boolean isIPad = ImageLoader.isLargeScreen(activity);
		
		// build the list of name/value pairs
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", accountName));
		params.add(new BasicNameValuePair("app", appName != null ? appName : ""));
		params.add(new BasicNameValuePair("tph", tph != null ? tph : ""));
		params.add(new BasicNameValuePair("email", email != null ? email : ""));
		params.add(new BasicNameValuePair("iPad", isIPad ? "1" : "0"));
		params.add(new BasicNameValuePair("multipleAppSupport", multipleAppSupport ? "YES" : "NO"));
		params.add(new BasicNameValuePair("androidVersion", AdlApp.getInstance().getVersionName()));
		
		if (subFormName != null && !subFormName.equals("")) {
			// append the sub-form's fields, if any
			for (FormField field : AdlApp.getInstance().getAccount().getAuthenticationInputs()) {
				if (field.getName().startsWith(subFormName)) {
					// For example, the field "acme_user" with sub-form "acme_" is sent as "user".
					String name = field.getName().substring(subFormName.length());
					String value = AdlApp.getInstance().getPrefs().getString(field.getName(), field.getValue());
					params.add(new BasicNameValuePair(name, value));
				}
			}
			
			// append the screen's values, if any
			if (config != null) {
				appendParams(params, subFormName, config.getValues());
			}
			
			// append the applet store's values, if any
			if (AdlApp.getInstance().getAppletStore() != null) {
				appendParams(params, subFormName, AdlApp.getInstance().getAppletStore().getProperties());
			}
			
			// append the account's values
			appendParams(params, subFormName, AdlApp.getInstance().getAccount().getProperties());
		}
		
		return params;
	}
	
	private void appendParams(List<NameValuePair> params, String subFormName, Map<String, String> values) {
		for (Map.Entry<String, String> value : values.entrySet()) {
			if (value.getKey().startsWith(subFormName)) {
				String name = value.getKey().substring(subFormName.length());
				// This is a linear scan of the whole list for each candidate name.
				if (!hasParam(params, name)) {
					params.add(new BasicNameValuePair(name, value.getValue()));
				}
			}
		}
	}
	
	private boolean hasParam(final List<NameValuePair> params, final String name) {
		for (NameValuePair param : params) {
			if (param.getName().equals(name)) {
				return true;
			}
		}
		
		return false;
	}
	
	final void startTimeout() {
		// An existing watchdog is reused, so back-to-back page starts post the same instance.
		if (timeoutTask == null) {
			timeoutTask = new ProgressWatchdog(this);
		}
		handler.post(timeoutTask);
	}
	
	final void cancelTimeout() {
		if (timeoutTask != null) {
			// Removes any queued run and cancels the task, then drops the reference so the next
			// start creates a new one.
			handler.removeCallbacks(timeoutTask);
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}
}
