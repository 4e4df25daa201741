/*
 * Runs app start-up as a state machine of numeric op codes. Codes 2000–2999 are background steps
 * that run in a loop on this thread, each returning the next code, and the first code outside that
 * range ends the loop. Codes 1001–1005 are screens: startUiOp turns one into an intent for the
 * matching activity, starts it and finishes the caller. Steps share the flush flag, which only
 * ever turns on during a run, forces later steps to reload and is passed on to the screen.
 * latestVersion, appUpdateUrl, appUpdateMessage and authFailed are filled by steps for startUiOp
 * to pass on, and an exception ends the loop with op still holding the code that threw.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.AdlManager;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.adl.ui.UserDataManager;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.notification.NotificationService;
import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.MimeTypes;
import com.dalralia.android.common.util.RemoteItem;
import com.dalralia.android.common.util.StreamException;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.xml.sax.SAXException;

public class InitThread extends Thread {

	static final String TAG = InitThread.class.getName();

	private int op;
	
	private boolean flush;
	private boolean finished;
	/**
	 * True when no connection was seen as run began, or after the cache check hit an IOException;
	 * it skips the cache check and the stats upload in finishInit.
	 */
	private boolean offline;
	private Exception error;

	
	// UpdateApp context
	private String latestVersion;
	private String appUpdateUrl;
	private String appUpdateMessage;
	
	// EditCredentials context
	private boolean authFailed;
	
	public InitThread(int op, boolean flush) {
		this.op = op;
		this.flush = flush;
	}

	/**
	 * finished is set last, also after an exception, so isFinished turns true only once op and
	 * error hold their final values.
	 */
	public void run() {
		finished = false;
		authFailed = false;
		error = null;
		
		try {
			offline = !MimeTypes.isConnected();
		
			// Example: with a stored account, loadable app data and no newer version, 2001 → 2002
			// → 2003 → 2004 stops at 1003 whenever the authentication type is not "none".
			while(isBackgroundOp(op)) {
				op = runBackgroundOp(op);
			}
		} catch (Exception e) {
			Log.e(TAG, "INIT: Error while performing op: " + op, e);
			error = e;
		}
		
		finished = true;
	}
	
	public int getOp() {
		return op;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public Exception getError() {
		return error;
	}
	
	// Background operations use codes 2000 to 2999
	public boolean isBackgroundOp(int op) {
		return op >= 2000 && op < 3000;
	}
	
	private int runBackgroundOp(int op) throws IOException, ParserConfigurationException, JSONException, SAXException {
		Log.d(TAG, "INIT: Start background op: " + op);
		
		int nextOp;
		
		switch (op) {
		case 2001:
			nextOp = checkSession();
			break;
		case 2002:
			nextOp = loadAdl();
			break;
		case 2003:
			nextOp = checkAppVersion();
			break;
		case 2004:
			nextOp = checkAuthentication();
			break;
		case 2005:
			nextOp = loadUserProfile();
			break;
		case 2006:
			nextOp = verifyCredentials();
			break;
		case 2007:
			nextOp = loadTestAdl();
			break;
		case 2008:
			nextOp = checkLicenseState();
			break;
		case 2009:
			nextOp = finishInit();
			break;
		// An unknown code throws here; run catches it and stores it as the error.
		default:
			throw new IllegalArgumentException("Unknown background operation type: " + op);
		}
		
		Log.d(TAG, "INIT: End background op: " + op);
		
		return nextOp;
	}
	
	/**
	 * Accepts only codes 1001–1005; any other code throws before an activity is started.
	 */
	public void startUiOp(Activity activity, int op) {
		Log.d(TAG, "INIT: perfoming UI operation: " + op);
		
		Intent intent;
		switch (op) {
		case 1001:
			intent = new Intent(activity, EditAccountActivity.class);
			break;
		case 1002:
			intent = new Intent(activity, UpdateAppActivity.class);
			intent.putExtra("latestVersion", latestVersion);
			intent.putExtra("appUpdateUrl", appUpdateUrl);
			intent.putExtra("appUpdateMessage", appUpdateMessage);
			break;
		case 1003:
			// "native" sign-in is the app's own screen when it has one
			Class<?> nativeAuth = AdlApp.getInstance().getNativeAuthActivity();
			// Falls back to EditCredentialsActivity when the app has no native sign-in activity or
			// the account type is not "native".
			intent = new Intent(activity, nativeAuth != null && "native".equals(AdlApp.getInstance().getAccount().getAuthenticationType()) ? nativeAuth : EditCredentialsActivity.class);
			intent.putExtra("authenticationFailed", authFailed);
			break;
		case 1004:
			intent = new Intent(activity, EditLicenseActivity.class);
			break;
		case 1005:
			intent = new Intent(activity, HomeActivity.class);
			break;
		default:
			throw new IllegalArgumentException("Unknown UI operation type: " + op);
		}
		// Every screen gets fromInit true and the current flush value, and the calling activity is
		// finished only after the new one is started.
		intent.putExtra("fromInit", true);
		intent.putExtra("flush", flush);
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * Goes to account entry (1001) when the account name is null or empty or the app data reports
	 * it is unavailable; otherwise loads app data (2002).
	 */
	private int checkSession() {
		String account = AdlApp.getInstance().getAccountName();
				
		if (account == null || account.equals("") || !AdlApp.getInstance().getAppDataUnchecked().isAvailable())
			return 1001;
		
		return 2002;
	}
	
	/**
	 * Offline data is loaded first; a full reinitialisation follows when flush is set or the data
	 * was never initialised, and it turns flush on for later steps.
	 */
	private int loadAdl() throws IOException, ParserConfigurationException, SAXException {
		
		try {
			boolean adlChanged = false;
			AdlApp app = AdlApp.getInstance();
			AdlManager adl = app.getAppDataUnchecked();
			adl.initializeOffline(app);
			
			if (flush || !adl.isInitialized()) {
				adl.clearSavedAppData(app);
				
				adl.initialize(app);
				flush = true;
				adlChanged = true;
			}
			
			//Initalize cache checking
			if ( checkCacheFlush() || flush) {
				AdlApp.getInstance().clearCaches(false);
				flush = true;
				
				if (!adlChanged)
					adl.initialize(app);
				else {
					adl.saveAppData(app);
				}
			}
			
			NotificationService.scheduleAlarm(app);
			
			return 2003;
		} catch (Exception e) {
			//without usable app data, go back to the session check
			if (!AdlApp.getInstance().getAppDataUnchecked().isAvailable())
				return 2001;
			
			// Any other failure while app data is still available ends run with this exception as
			// the error.
			throw e;
		}
	}

	/**
	 * Reads a "version|url|message" response: "2.1|u|Please update" sets the three fields, and the
	 * update screen (1002) follows when the installed version compares lower. An unset key, fewer
	 * than two parts or an up-to-date version go on to 2004.
	 */
	private int checkAppVersion() throws IOException {
		String versionUrl = AdlApp.getInstance().getConfig().getValue("DalraliaAppVersion");
		if (versionUrl != null && !versionUrl.equals("")) {
		
			try {
				String response;
				// Full http or https URLs are fetched directly; anything else is fetched as a
				// remote item for the current account.
				if(versionUrl.startsWith("http:") || versionUrl.startsWith("https:")) 
					response = EntityUtils.toString(HttpRequests.getEntity(versionUrl));
				else {
					String account = AdlApp.getInstance().getAccountName();
					
					String multiSupportConfigString = AdlApp.getInstance().getConfig().getValue("DalraliaMultipleAppSupport");
					boolean useMultiAppSupport =( multiSupportConfigString != null &&
							( multiSupportConfigString.equals("1") || multiSupportConfigString.equalsIgnoreCase("yes")));
					
					//DalraliaMultipleAppSupport - if this is true then check version specific to appname
					if ( useMultiAppSupport ){
						String appName = AdlApp.getInstance().getAppName();
						if (appName != null && !appName.equals("")) {
							// Example: app name "shop" and key value "ver" give "shop_ver". Unlike
							// the cache check, the prefix is added even when the name contains
							// '/'.
							versionUrl = appName+"_"+versionUrl;
						}
					}
					
					
					response = RemoteItem.fetch(account, versionUrl).getContent();
				}
	
				List<String> values = StringUtils.split(response, "|", true);
				if ( values.size() >= 2 ) {
					latestVersion = values.get(0);
					appUpdateUrl = values.get(1);
					appUpdateMessage = ( values.size() >= 3 ? values.get(2) : "" );
					
					//record the version that was offered
					AdlApp.getInstance().getPrefs().putString("dialogAppUpdatedLastShownVersion", latestVersion);
					
					// The offered version is stored before this comparison, so it is recorded even
					// when no update is needed.
					if (StringUtils.compareVersions(AdlApp.getInstance().getVersionName(), latestVersion ) < 0)
						return 1002;
				}
			}
			catch (StreamException e) {}
			catch (HttpStatusException e) { if (e.getStatusCode() != 404) throw e; }
		}
		
		// A StreamException or an HTTP 404 also ends up here; any other HTTP status error
		// propagates and ends run.
		return 2004;
	}

	/**
	 * Every other type, "native" and "dalralia" included, goes to the sign-in screen (1003), with
	 * authFailed still false.
	 */
	private int checkAuthentication() {
		//Authentication type "none" needs no credentials
		boolean emptyPassword = AdlApp.getInstance().getAccount()
				.getAuthenticationType().equals("none");
		
		if ( !emptyPassword )
			return 1003;
		
		return 2005;
	}
	
	/**
	 * Restores offline user data, then reinitialises it when flush is set or it was never
	 * initialised, which turns flush on for later steps.
	 */
	private int loadUserProfile() throws JSONException {
		
		AdlApp app = AdlApp.getInstance();
		UserDataManager userData = app.getUserDataUnchecked();
		userData.restoreOfflineData(app);

		if (flush || !userData.isInitialized()) {
			userData.initialize(app);
			flush = true;
		}
		
		return 2006;
	}

	/**
	 * startUiOp passes authFailed to the sign-in screen as "authenticationFailed".
	 */
	private int verifyCredentials() {
		if (!credentialsValid(AdlApp.getInstance())) {
			authFailed = true;
			return 1003;
		}
		
		authFailed = false;
		
		return 2007;
	}
	
	/**
	 * The user-data property "adl" names an alternate ADL source; when its content differs from
	 * the last stored copy, flush is set and the loop goes back to 2002 to reload.
	 */
	private int loadTestAdl() {
		AdlApp app = AdlApp.getInstance();
		
		String testAdlUrl = (String) app.getUserData().getProperties().get("adl");
		String testAdlXml = null;
		if (testAdlUrl != null && !testAdlUrl.equals("")) {
			try {
				if (testAdlUrl.startsWith("http:") || testAdlUrl.startsWith("https:")) 
					testAdlXml = EntityUtils.toString(HttpRequests.getEntity(testAdlUrl));
				else {
					testAdlXml = RemoteItem.fetch(AdlApp.getInstance().getAccountName(), testAdlUrl).getContent();
					// Remote items may wrap the XML in a comment: "x<!-- <adl/> -->y" gives
					// "<adl/>". If the last "-->" starts before the first "<!--" plus four
					// characters, substring throws, the catch logs it and the untrimmed text is
					// kept.
					int start = testAdlXml.indexOf("<!--");
					int end = testAdlXml.lastIndexOf("-->");
					if ( start >= 0 && end >= 0) {
						testAdlXml = testAdlXml.substring(start + 4, end).trim();
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "Unable to read test ADL with URL " + testAdlUrl);
			}
		}
		
		// A missing property or a fetch that failed before assignment gives null, which matches
		// when no copy is stored. On the pass after a reload, an unchanged source matches the copy
		// just stored and moves on to 2008.
		if (StringUtils.equalsNullSafe(testAdlXml, app.getPrefs().getString("testAdlXml", null)))
			return 2008;
		
		app.getPrefs().putString("testAdlXml", testAdlXml);
		flush = true;
		
		return 2002;
	}
	
	private int checkLicenseState() {
		// Only generate mobile ID if there isn't one already
		String mx = AdlApp.getInstance().getPrefs().getString("mobile", "");
		if ( mx == null|| mx.trim().length() == 0 ) {
			AdlApp.getInstance().getPrefs().putString("mobile", generateMobileId());
		}
		
		// renewLicense(null) returning false sends the user to license entry (1004); true goes on
		// to 2009.
		if (!AdlApp.getInstance().renewLicense(null))
			return 1004;
		
		return 2009;
	}

	/**
	 * Fills default settings, records an open click and opens storage before the home screen
	 * (1005).
	 */
	private int finishInit() {
		populateDefaults();
		
		// Register an open click
		ClickTracker.getInstance().registerClick("open", "initalize", "");
		AdlApp.getInstance().createStorage().open();
		
		// run is called directly, not start, so the stats upload happens on this thread before
		// 1005 is returned, and PostInitThread catches its errors so they never end init.
		if (!offline)
			new PostInitThread(this).run();
		
		return 1005;
	}
	
	/**
	 * Writes a field's default only when no preference exists under its name and the default is
	 * non-null; stored values, empty ones included, are never overwritten.
	 */
	private void populateDefaults() {
		List<FormField> devs = AdlApp.getInstance().getAccount().getDeviceSettings();
		for (FormField dev : devs) {
			String old = AdlApp.getInstance().getPrefs().getString(dev.getName(), null);
			if (old == null) {
				String value = dev.getValue();
				if (value != null)
					AdlApp.getInstance().getPrefs().putString(dev.getName(), value);
			}
		}
	}

	/**
	 * Skipped when offline. An IOException from the check counts as no flush and marks the thread
	 * offline, which also skips the stats upload.
	 */
	private boolean checkCacheFlush() {
		boolean ret = false;
		
		if ( !offline )
			try {
				ret = doCacheFlushCheck();
			} catch (IOException e) {
				Log.w(TAG, "Error reading cache-update url from network", e);
				offline = true;
			}
		
		return ret;
	}

	/**
	 * Only the first "|"-separated part of the response counts. Example: stored lastCacheFlush
	 * "a1" and a response "a2|x" store "a2" and return true; a repeat of "a2" returns false.
	 */
	private boolean doCacheFlushCheck() throws IOException {
		boolean didFlush = false;

		Log.i(TAG, "Checking for cache flush");
		
		String cacheUpdateCheckStr = AdlApp.getInstance().getConfig().getValue("DalraliaCacheUpdateCheckURL");
		if (cacheUpdateCheckStr == null)
			return didFlush;
		
		String status;
		
		try {

			// The key is only tested for "http", not "http:". A null config value skips the
			// check above.
			if ( cacheUpdateCheckStr.startsWith("http") ){
				status = EntityUtils.toString(HttpRequests.getEntity(cacheUpdateCheckStr));
			}
			else {
				String account = AdlApp.getInstance().getAccountName();
				
				String multiSupportConfigString = AdlApp.getInstance().getConfig().getValue("DalraliaMultipleAppSupport");
				boolean useMultiAppSupport =( multiSupportConfigString != null &&
						( multiSupportConfigString.equals("1") || multiSupportConfigString.equalsIgnoreCase("yes")));
				
				//Use the app-name specific remote item if we're supporting multiple
				//app-names on this file system. If the config key does not contain
				//a / then we're not asking for a file path so it's a configuration
				//setting. Pre-pend the app name.
				if ( useMultiAppSupport && cacheUpdateCheckStr.indexOf('/') < 0 ){
					String appName = AdlApp.getInstance().getAppName();
					if (appName != null && !appName.equals("")) {
						cacheUpdateCheckStr = appName+"_"+cacheUpdateCheckStr;
					}
				}
				
				status = RemoteItem.fetch(account, cacheUpdateCheckStr).getContent();
			}
		} catch ( HttpStatusException e ){
			// A 404 is taken as no status, so no flush happens; other HTTP status errors
			// propagate.
			if ( e.getStatusCode() == 404 ){
				status = null;
			}
			else {
				throw e;
			}
		}
		
		if ((status != null) && !status.equals("") ) {
			List<String> values = StringUtils.split(status, "|", true);
			if (values.size() > 0) {
				String checksum = values.get(0);
				String lastFlush = AdlApp.getInstance().getPrefs().getString("lastCacheFlush", "");
				
				if (lastFlush == null || !lastFlush.equals(checksum)) {
					Log.i(TAG, "Flushing cache");
					AdlApp.getInstance().getPrefs().putString("lastCacheFlush", checksum);
					didFlush = true;
				}
			}
		}
		
		Log.i(TAG, "Cache flush check done");
		
		return didFlush;
	}

	/**
	 * For "dalralia" auth, each stored account field must match the user data. Password fields are
	 * compared as sha256Hex(mobile + password), ignoring case. "account", "appname" and "mobile"
	 * are skipped, and so are empty optional fields.
	 */
	public boolean credentialsValid(AdlApp app) {
		// now check if we already have saved values
		String type = app.getAccount().getAuthenticationType();

		// "none" and "native" pass without checks, "dalralia" compares each field, and any other
		// type throws IllegalStateException.
		if (type.equals("none")) {
			return true;
		} else if (type.equals("dalralia")) {
			List<FormField> uid = app.getAccount().getAccountFields();

			for (FormField f : uid) {
				String name = f.getName();
				String value = app.getPrefs().getString(name, "");

				// The hash is made before the emptiness test, so an empty optional password still
				// gives a non-empty hash and is compared.
				boolean passwordHash = false;
				if (f.getType().equals("password")) {
					String mobile = app.getPrefs().getString("mobile", "");
					value = StringUtils.sha256Hex(mobile + value);
					passwordHash = true;
				}

				// if it's not required, don't worry about a null value
				if ((f.isRequired() || (value != null && !value.equals(""))) &&
					!name.equals("account") &&
					!name.equals("appname") &&
					!name.equals("mobile") ) {

					String userDataValue = app.getUserData().getProperty(name);

					// A null on just one side fails; a required field stored as "" also fails
					// against an absent user-data property, since "" is not null.
					if ((value == null && userDataValue != null)
							|| (value != null && userDataValue == null)) {
						return false;
					} else if (value != null) {
						if (passwordHash) {
							if (!value.equalsIgnoreCase(userDataValue))
								return false;
						}
						else if (!value.equals(userDataValue))
							return false;
					}
				}
			}
		} else if (type.equals("native")) {
			return true;
		} else
			throw new IllegalStateException("Unknown authentication type: "
					+ app.getAccount().getAuthenticationType());

		return true;
	}

	/**
	 * Does nothing unless the account has both fmaccount and fmapp properties. Values are
	 * collected into the user data's property map and uploaded in one call.
	 */
	final void updateUserStats() {

		String fmaccount = AdlApp.getInstance().getAccount().getProperty("fmaccount");
		String fmapp = AdlApp.getInstance().getAccount().getProperty("fmapp");

		if (fmaccount == null || fmapp == null)
			return;

		Log.i(TAG, "Updating user stats.");

		Map userValues = AdlApp.getInstance().getUserData().getProperties();

		// Account fields are added only when the account saves them and the user data has none
		// yet; the mobile ID is created first because password hashes are prefixed with it.
		if (AdlApp.getInstance().getAccount().isSaveAccount()
				&& !AdlApp.getInstance().getUserData().hasAccountValues()) {

			// Only generate mobile ID if there isn't one already
			String mx = AdlApp.getInstance().getPrefs().getString("mobile", "");
			if ( mx == null|| mx.trim().length() == 0 ) {
				AdlApp.getInstance().getPrefs().putString("mobile", generateMobileId());
			}
			
			putAccountStats(AdlApp.getInstance(), userValues);
		}

		String ss = AdlApp.getInstance().getAccount().getProperty("save-settings");
		// Device settings are sent only when save-settings is exactly "1".
		boolean settings = (ss != null && ss.equals("1"));

		if (settings) {
			putDeviceSettings(AdlApp.getInstance(), userValues);
		}

		putLicenseValues(AdlApp.getInstance(), userValues);

		// The timestamp is seconds and milliseconds: now = 12345 gives "12.345".
		long now = System.currentTimeMillis();

		// Save timestamp.
		userValues.put("timestamp", String.format("%d.%03d", now / 1000, now
				% 1000));

		// Increment access count.
		String acs = AdlApp.getInstance().getUserData().getProperty("accessCount");

		// accessCount is one more than the stored count, so "4" becomes "5"; a missing or
		// non-numeric value starts again at 1.
		int ac = 1;
		if (acs != null) {
			try {
				ac = 1 + Integer.parseInt(acs);
			} catch (NumberFormatException e) {
				ac = 1;
			}
		} else {
			ac = 1;
		}

		userValues.put("accessCount", Integer.toString(ac));

		// Save app version and mobile OS/device type.
		userValues.put("version", AdlApp.getInstance().getVersionName());
		// OS release and model are each prefixed with "android".
		userValues.put("deviceOs", "android" + android.os.Build.VERSION.RELEASE);
		userValues.put("deviceType", "android" + android.os.Build.MODEL);

		AdlApp.getInstance().getUserData().uploadProperties(AdlApp.getInstance(), userValues,
				true);

		Log.i(TAG, "User stats updated.");
	}

	/**
	 * After the unsigned shift the value is taken modulo 10^10 and offset by 10^10, so the ID is
	 * always 11 digits from 10000000000 to 19999999999; a reduced value of 123 gives
	 * "10000000123".
	 */
	protected String generateMobileId() {
		Random r = new Random();
		long mobileId = r.nextLong();

		// Ensure positive number.
		mobileId = mobileId >>> 1;

		mobileId = 10000000000L + (mobileId % 10000000000L);
		return Long.toString(mobileId);
	}

	private void putAccountStats(AdlApp app, Map userValues) {
		List<FormField> account = app.getAccount().getAccountFields();
		putAdlValues(app, account, userValues, true, "");
	}

	private void putDeviceSettings(AdlApp app, Map userValues) {
		List<FormField> settings = app.getAccount().getDeviceSettings();
		putAdlValues(app, settings, userValues, false, "device-setting-");
	}

	/**
	 * Each field's preference ("" when absent) is written under keyPrefix + name, e.g. setting
	 * "units" as "device-setting-units"; password fields become sha256Hex(mobile + value) only
	 * when passwordHash is set, so device settings go out as stored.
	 */
	private void putAdlValues(AdlApp app, List<FormField> adl, Map values, boolean passwordHash, String keyPrefix) {
		for (FormField f : adl) {
			String name = f.getName();
			String value = app.getPrefs().getString(name, "");

			if (passwordHash && f.getType().equals("password")) {
				String mobile = app.getPrefs().getString("mobile", "");
				if (mobile == null) mobile = "";
				value = StringUtils.sha256Hex(mobile + value);
			}
			values.put(keyPrefix + name, value);
		}
	}

	/**
	 * Copies every preference whose key starts with "lic.", keeping the key as it is.
	 */
	private void putLicenseValues(AdlApp app, Map userValues) {
		Set<String> keys = app.getPrefs().getAllKeys();

		for (String key : keys) {
			if (key.startsWith("lic.")) {
				userValues.put(key, app.getPrefs().getString(key, ""));
			}
		}
	}
}
