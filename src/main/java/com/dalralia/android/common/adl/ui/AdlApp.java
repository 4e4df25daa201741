/*
 * Acts as the process-wide hub: onCreate stores the instance in a static field, sets up crash
 * reporting, HTTP, caches and trackers, then builds the ADL and user data managers, and the
 * getters hand these single objects to screens. Many getters are aliases, so getAppData,
 * getUserManager, getStore and the rest return the same two managers. Licence state lives in one
 * field that renewLicense sets from the licence service's answer and checkLicense reads together
 * with the user's access rights. Account API calls build URLs from the config and go through the
 * shared HttpRequests helper, which onCreate must set up first.
 */
package com.dalralia.android.common.adl.ui;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.App;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.activity.AdlScreenLauncher;
import com.dalralia.android.common.adl.ui.applet.AppletConfigCache;
import com.dalralia.android.common.adl.ui.buildconfig.SpecRepository;
import com.dalralia.android.common.adl.ui.community.CommunityMessageLoader;
import com.dalralia.android.common.adl.ui.community.CommunityPostFormFactory;
import com.dalralia.android.common.adl.ui.datatable.DataTableSchemaCache;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.adl.ui.drupal.DrupalNodeRepository;
import com.dalralia.android.common.adl.ui.knowledgbase.KbTreeProvider;
import com.dalralia.android.common.ui.image.ImageCache;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.HttpStatusException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.SneakyThrows;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The application: creates the app's shared objects (config, prefs, ADL and user data, trackers,
 * screen launcher) and hands them out; holds the licence state.
 */
public class AdlApp extends Application {

	/**
	 * Set in onCreate; getInstance returns null if called before the application has been created.
	 */
	private static AdlApp instance;

	private AssetProperties config;
	private PreferenceStore prefs;
	private AdlManager appData;
	private UserDataManager userData;
	private LocationTracker notifier;
	private AdlScreenLauncher viewController;
	private ScreenTracker screenTracker;
	private boolean licenseValid;

	public static AdlApp getInstance() {
		return instance;
	}

	/**
	 * Color.parseColor, also for a value given without its leading "#". Throws
	 * IllegalArgumentException for anything else.
	 */
	public static int parseColor(String color) {
		// Only a missing "#" is added: "ff0000" becomes "#ff0000", while null becomes "#null",
		// which Color.parseColor rejects.
		return Color.parseColor(color != null && color.startsWith("#") ? color : "#" + color);
	}

	@Override
	@SneakyThrows(IOException.class)
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Crash reporting starts first so failures in the rest of onCreate are reported;
		// HttpRequests is set up before any network use.
		ACRA.init(this);
		HttpRequests.init(this);
		// Config and prefs must exist before the lines below, since the crash report address and
		// reportUserInfo read them.
		config = new AssetProperties(this);
		prefs = new PreferenceStore(this);
		// crash reports go to the configured address, not to the annotation's default
		ACRA.getConfig().setFormUri(config.get("DalraliaCrashReportUrl"));
		// Rebuilds the default senders after the form URI change.
		ACRA.getErrorReporter().setDefaultReportSenders();
		ImageCache.initCache(this);
		SpecRepository.init(this);
		DataTableSchemaCache.registerSchemaCache(this);
		DrupalNodeRepository.clearCache(this);
		CookieSyncManager.createInstance(this);
		AppletConfigCache.initialize(this);
		DownloadStorage.createInstance(this);
		ClickTracker.init(this);
		notifier = new LocationTracker(this);
		viewController = new AdlScreenLauncher();
		screenTracker = new ScreenTracker();
		// Each manager loads its saved state in onCreate(this); isDataInitialized reports when
		// both are ready.
		appData = new AdlManager();
		appData.onCreate(this);
		userData = new UserDataManager();
		userData.onCreate(this);
		reportUserInfo();
	}

	/**
	 * Saves the ADL and user data when the app leaves the screen.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Runs for every trim level, so the data is saved on each memory signal, not only when the
		// UI is hidden.
		appData.onPause(this);
		userData.onPause(this);
	}

	// the app's objects

	public AssetProperties getConfig() {
		return config;
	}

	public PreferenceStore getPrefs() {
		return prefs;
	}

	/**
	 * Returns the field as is; getAppData calls it and adds no check.
	 */
	public AdlManager getAppDataUnchecked() {
		return appData;
	}

	public AdlManager getAppData() {
		return getAppDataUnchecked();
	}

	public UserDataManager getUserData() {
		return userData;
	}

	public UserDataManager getUserDataUnchecked() {
		return getUserData();
	}

	public UserDataManager getUserManager() {
		return getUserData();
	}

	public UserDataManager getStore() {
		return getUserData();
	}

	/**
	 * The user data manager's property map itself, not copied here.
	 */
	public Map getUserProperties() {
		return userData.getProperties();
	}

	public LocationTracker getNotifier() {
		return notifier;
	}

	public AdlScreenLauncher getViewController() {
		return viewController;
	}

	public ScreenTracker getScreenTracker() {
		return screenTracker;
	}

	/**
	 * Each call makes a new WebStore over the same PreferenceStore, so all instances share one
	 * history.
	 */
	public WebStore createStorage() {
		return new WebStore(prefs);
	}

	/**
	 * The parsed ADL; getAppConfig, getSettings and getAdl are the same object.
	 */
	public App getAccount() {
		// Throws NullPointerException if called before onCreate has built appData.
		return appData.getAdl();
	}

	public App getAppConfig() {
		return getAccount();
	}

	public App getSettings() {
		return getAccount();
	}

	public App getAdl() {
		return getAccount();
	}

	public Map getProperties() {
		return getAccount().getProperties();
	}

	/**
	 * The selected applet, or null.
	 */
	public Applet getAppletStore() {
		return appData.getDefaultApplet();
	}

	public Applet getCurrentApplet() {
		return getAppletStore();
	}

	// account and version

	public String getAccountName() {
		// An empty or missing pref falls back to the bundled config's account name, so "" gives
		// the config value.
		String account = prefs.getString("account", null);
		return account != null && account.length() > 0 ? account : config.get("DalraliaADLAccountName");
	}

	public String getAppName() {
		return prefs.getString("appname", null);
	}

	/**
	 * SneakyThrows rethrows the checked NameNotFoundException without declaring it.
	 */
	@SneakyThrows
	private PackageInfo getPackageInfo() {
		return getPackageManager().getPackageInfo(getPackageName(), 0);
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	// applets

	/**
	 * Selects the applet with the given name, recording close/open clicks.
	 */
	public void loadApplet(String name) {
		// The true flag records the close and open clicks; reset passes false to change the choice
		// silently.
		appData.setDefaultAppletByName(this, name, true);
	}

	public void openApplet(String name) {
		loadApplet(name);
	}

	/**
	 * Selects the applet with the given short name (its id), recording close/open clicks.
	 */
	public void switchToApplet(String shortName) {
		appData.setDefaultAppletByShortName(this, shortName, true);
	}

	// state

	public boolean isDataInitialized() {
		return appData.isInitialized() && userData.isInitialized();
	}

	/**
	 * Empties the file caches; withSavedData also drops the saved ADL and user data.
	 */
	public void clearCaches(boolean withSavedData) {
		FileCache.clearAll();
		if (withSavedData) {
			appData.clearSavedAppData(this);
			userData.flush(this);
		}
	}

	/**
	 * Drops caches, saved data and the applet choice so that the next init loads everything again.
	 */
	public void reset() {
		// Order: caches and saved data first, then the applet choice is cleared without recording
		// clicks, then the stored default applet name is set to null so no applet is picked from
		// it at the next start.
		clearCaches(true);
		appData.setDefaultAppletByName(this, null, false);
		prefs.putString("defaultAppletName", null);
	}

	/**
	 * Sends the given user properties; deleteMissing removes the ones not in the map.
	 */
	public void setUserData(Map properties, boolean deleteMissing) {
		userData.uploadProperties(this, properties, deleteMissing);
	}

	/**
	 * Reloads the user data from the server.
	 */
	public void clearUserData() {
		userData.refresh(this);
	}

	/**
	 * Puts who is using the app into crash reports.
	 */
	public void reportUserInfo() {
		// String.valueOf turns a null name into the text "null", so putCustomData always gets a
		// string.
		ACRA.getErrorReporter().putCustomData("account", String.valueOf(getAccountName()));
		ACRA.getErrorReporter().putCustomData("app", String.valueOf(getAppName()));
		ACRA.getErrorReporter().putCustomData("mobile", prefs.getString("mobile", ""));
	}

	// custom title bar

	/**
	 * Layout id of the custom title bar, 0 for none: the app has no custom title layout.
	 */
	public int getFlags() {
		return 0;
	}

	public void onActivityEntered(Activity activity) {
		updateTitle(activity);
	}

	/**
	 * Shows the activity's title in the custom title bar, if there is one.
	 */
	public void updateTitle(Activity activity) {
		// With getFlags at 0 no view lookup happens, so activities need no appletTitle view.
		TextView title = getFlags() != 0 ? (TextView) activity.findViewById(ViewIds.appletTitle) : null;
		if (title != null) {
			title.setText(activity.getTitle());
		}
	}

	/**
	 * The sign-in screen for the ADL authentication type "native"; none in the common app.
	 */
	public Class<? extends Activity> getNativeAuthActivity() {
		// Subclasses return their sign-in activity; callers must handle null.
		return null;
	}

	// classes

	/** The plugins that the app's own screens open by code instead of by class name. */
	private static final Map<String, Class<?>> PLUGIN_CODES = new HashMap<String, Class<?>>();
	static {
		// Codes are checked before Class.forName, so a code such as "KBBrowse" never reaches the
		// class loader.
		PLUGIN_CODES.put("KBBrowse", KbTreeProvider.class);
		PLUGIN_CODES.put("ViewCommunity", CommunityMessageLoader.class);
		PLUGIN_CODES.put("PostCommunity", CommunityPostFormFactory.class);
	}

	/**
	 * Loads the named class (or the plugin of a code), which must be iface or a subclass of it.
	 */
	public Class<?> loadClass(String className, Class<?> iface) throws ClassNotFoundException {
		// A class that loads but does not implement iface throws ClassCastException; an unknown
		// name throws ClassNotFoundException from Class.forName.
		Class<?> cls = PLUGIN_CODES.containsKey(className) ? PLUGIN_CODES.get(className) : Class.forName(className);
		if (!iface.isAssignableFrom(cls)) {
			throw new ClassCastException(className + " is not a " + iface.getName());
		}
		return cls;
	}

	@SneakyThrows
	public Object newPluginInstance(String className, Class<?> iface) {
		// newInstance needs a public no-argument constructor; its checked exceptions escape
		// unchecked through SneakyThrows.
		return loadClass(className, iface).newInstance();
	}

	// account API (config DalraliaAccountApiUrl)

	private String apiUrl(String relUri) {
		String base = config.get("DalraliaAccountApiUrl");
		// Adds one slash only when needed: base "api" with "users" gives "api/users", and base
		// "api/" gives the same.
		return base.endsWith("/") ? base + relUri : base + "/" + relUri;
	}

	/**
	 * GETs relUri on the account API. Throws HttpStatusException on a non-2xx status and
	 * StreamException when the server cannot be reached.
	 */
	public HttpEntity httpGet(String relUri, List params) throws IOException {
		String url = apiUrl(relUri);
		// Null or empty params leave the URL with no query string.
		if (params != null && !params.isEmpty()) {
			// The raw List is cast to NameValuePair entries; other element types fail when the
			// query is formatted.
			url += "?" + URLEncodedUtils.format((List<NameValuePair>) params, "UTF-8");
		}
		return HttpRequests.get(url);
	}

	/**
	 * POSTs the form params to relUri on the account API.
	 */
	@SneakyThrows(IOException.class)
	public void httpPost(String relUri, List params) {
		HttpPost request = new HttpPost(apiUrl(relUri));
		request.setEntity(new UrlEncodedFormEntity((List<NameValuePair>) params, "UTF-8"));
		StatusLine status = HttpRequests.execute(request).getStatusLine();
		// Integer division keeps every 2xx status: 204 / 100 is 2, while 301 / 100 is 3 and
		// throws.
		if (status.getStatusCode() / 100 != 2) {
			throw new HttpStatusException(status.getStatusCode(), status.getReasonPhrase(), null);
		}
	}

	// licence

	public boolean isLicenseValid() {
		return licenseValid;
	}

	public void setLicenseValid(boolean licenseValid) {
		this.licenseValid = licenseValid;
	}

	/**
	 * Asks the licence service (config DalraliaLicenseService) about the key, or the stored key
	 * when null: GET ?key&amp;account&amp;app&amp;mobile&amp;version, answered with properties text
	 * (status, reason, acl, ...). Each answer value is stored as pref "lic.&lt;name&gt;", the reason
	 * also as "reason". The licence is valid only when the service answers status=success.
	 */
	public boolean renewLicense(String key) {
		// A null key re-checks the stored key; a key never stored becomes the empty string.
		if (key == null) {
			key = prefs.getString("lic.key", "");
		}
		Properties answer = new Properties();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key", key));
			params.add(new BasicNameValuePair("account", String.valueOf(getAccountName())));
			params.add(new BasicNameValuePair("app", String.valueOf(getAppName())));
			params.add(new BasicNameValuePair("mobile", prefs.getString("mobile", "")));
			params.add(new BasicNameValuePair("version", getVersionName()));
			String url = config.get("DalraliaLicenseService") + "?" + URLEncodedUtils.format(params, "UTF-8");
			answer.load(HttpRequests.get(url).getContent());
		} catch (Exception e) {
			// Any exception from building or sending the request lands here; a partly loaded
			// answer is cleared and replaced by status=error with the readable message, so the
			// request never throws out of this method.
			answer.clear();
			answer.setProperty("status", "error");
			answer.setProperty("reason", ErrorMessages.getMessage(e));
		}
		// Old licence prefs are wiped first so values missing from the new answer do not linger;
		// the keys are copied to an array because putString changes the store during the loop.
		for (String name : prefs.getAllKeys().toArray(new String[0])) {
			if (name.startsWith("lic.")) {
				prefs.putString(name, null);
			}
		}
		for (String name : answer.stringPropertyNames()) {
			prefs.putString("lic." + name, answer.getProperty(name));
		}
		// Written after the answer values, so an answer field named "key" cannot replace the key
		// that was checked.
		prefs.putString("lic.key", key);
		prefs.putString("reason", answer.getProperty("reason"));
		// Case does not matter: "SUCCESS" counts, while a missing status or "error" makes the
		// licence invalid.
		licenseValid = "success".equalsIgnoreCase(answer.getProperty("status"));
		return licenseValid;
	}

	/**
	 * True when the licence is valid and the user may use the screen; otherwise tells the user why
	 * and returns false.
	 */
	public boolean checkLicense(Activity activity, Screen screen) {
		// A null screen passes null access control to isAllowed; if either check fails, the stored
		// reason or the default text is shown.
		if (licenseValid && userData.isAllowed(screen != null ? screen.getAccessControl() : null)) {
			return true;
		}
		Toast.makeText(activity, prefs.getString("reason", "A valid licence is required."), Toast.LENGTH_LONG).show();
		return false;
	}
}
