package com.dalralia.android.common.adl.ui;

import android.util.Log;

import com.dalralia.android.common.adl.ADLReader;
import com.dalralia.android.common.adl.App;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.products.JsonClient;
import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * Holds the parsed ADL, its raw XML and the selected applet, and mirrors them to preferences so
 * initializeOffline can rebuild state without a network fetch.
 */
public class AdlManager {

    private static final String TAG = AdlManager.class.getName();

    // Settings
    private boolean initialized;
    private boolean available;

    // ADL and ADL related objects
    private String adlXml;
    private App adl;
    private Applet defaultApplet;

    public AdlManager() {}

    /**
     * Returns the parsed ADL.
     */
    public App getAdl() {
        return adl;
    }

    /**
     * Returns the currently selected applet or null if none is selected.
     */
    public Applet getDefaultApplet() {
        return defaultApplet;
    }

    public Applet getCurrentApplet() { return getDefaultApplet(); }

    public Applet getApplet() { return getDefaultApplet(); }

    /**
     * Returns true when no applet is selected any more, e.g. after the data was reloaded, so a
     * screen reselects the applet it shows.
     */
    public boolean hasAppletChanged() {
        return defaultApplet == null;
    }

    /**
     * Looks up an applet by name.
     */
    public Applet findAppletByName(String name) {
        if (name != null) {
            // Assumes an ADL has been loaded; with adl still null this throws NullPointerException
            // rather than returning null.
            Iterator<Applet> iterator = adl.getApplets().iterator();
            while (iterator.hasNext()) {
                Applet applet = iterator.next();
                if (name.equalsIgnoreCase(applet.getName())) {
                    return applet;
                }
            }
        }
        return null;
    }

    /**
     * Sets the applet selected by name.  If notifyChanges is true the click tracker
     * is notified of the transition.
     */
    public void setDefaultAppletByName(AdlApp app, String name, boolean notifyChanges) {
        Applet oldApplet = getDefaultApplet();
        String oldName = oldApplet != null ? oldApplet.getName() : null;
        // Does nothing when the name is unchanged (null equal to null), so repeating a selection
        // neither re-persists it nor emits close/open clicks.
        if (!StringUtils.equalsNullSafe(oldName, name)) {
            // The product service client reads the applet's serviceEndpoint once; the next use rereads it.
            JsonClient.reset();
            if (notifyChanges && oldApplet != null) {
                // The close click is registered before the lookup, so an unknown name still
                // records a close while the old applet stays selected.
                ClickTracker.getInstance().registerClick("close", oldApplet.getName(), "");
            }
            if (name != null) {
                Applet applet = findAppletByName(name);
                if (applet != null) {
                    defaultApplet = applet;
                    app.getPrefs().putString("defaultAppletName", defaultApplet.getName());
                    if (notifyChanges) {
                        ClickTracker.getInstance().registerClick("open", defaultApplet.getName(), "");
                    }
                } else {
                    // The old selection and stored preference are left untouched when this is
                    // thrown; initDefaultApplet depends on catching it.
                    throw new IllegalArgumentException("There is no applet with name " + name);
                }
            } else {
                defaultApplet = null;
                app.getPrefs().putString("defaultAppletName", null);
            }
        }
    }

    /**
     * Looks up an applet by short name.
     */
    public Applet findAppletByShortName(String name) {
        if (name != null) {
            Iterator<Applet> iterator = adl.getApplets().iterator();
            while (iterator.hasNext()) {
                Applet applet = iterator.next();
                if (name.equalsIgnoreCase(applet.getShortName())) {
                    return applet;
                }
            }
        }
        return null;
    }

    /**
     * Sets the applet selected by short name.  If notifyChanges is true the click tracker
     * is notified of the transition.
     */
    public void setDefaultAppletByShortName(AdlApp app, String name, boolean notifyChanges) {
        Applet oldApplet = getDefaultApplet();
        // Compares by short name, but the stored preference and click events always use the full
        // name, so restoring goes through setDefaultAppletByName.
        String oldName = oldApplet != null ? oldApplet.getShortName() : null;
        if (!StringUtils.equalsNullSafe(oldName, name)) {
            JsonClient.reset();
            if (notifyChanges && oldApplet != null) {
                ClickTracker.getInstance().registerClick("close", oldApplet.getName(), "");
            }
            if (name != null) {
                Applet applet = findAppletByShortName(name);
                if (applet != null) {
                    defaultApplet = applet;
                    app.getPrefs().putString("defaultAppletName", defaultApplet.getName());
                    if (notifyChanges) {
                        ClickTracker.getInstance().registerClick("open", defaultApplet.getName(), "");
                    }
                } else {
                    throw new IllegalArgumentException("There is no applet with short name " + name);
                }
            } else {
                defaultApplet = null;
                app.getPrefs().putString("defaultAppletName", null);
            }
        }
    }

    /**
     * Initialize the application and applet.  Any previously available settings will be
     * discarded and re-loaded / re-initialized.  If initialization is successful the app
     * data will be saved to persistent storage.
     */
    public void initialize(AdlApp app) throws IOException, ParserConfigurationException, SAXException {
        Log.i(TAG, "Application initialization started");
        // Cleared first so any exception below leaves the manager uninitialized, and saveAppData
        // is never reached.
        initialized = false;
        // Reset to true on every attempt; only lookupAdl lowers it, when the account is missing or
        // the lookup reply has no <app> element.
        available = true;

        // Load up the ADL
        loadAdl(app);

        // Configure settings
        configureFromSettings(app);

        // Init default applet
        initDefaultApplet(app);

        // Mark the application as initialized
        initialized = true;

        Log.i(TAG, "Application initialization done");

        // Now save out our app data
        saveAppData(app);
    }

    /**
     * Initializes the application and applet from saved settings, if possible.  If
     * unsuccessful, the app will be uninitialized.
     */
    public void initializeOffline(AdlApp app) throws IOException, ParserConfigurationException, SAXException {
        Log.i(TAG, "Offline application initialization started");
        initialized = false;
        available = true;

        // Only a previous successful save wrote "1"; anything else, including a missing key, skips
        // restoring.
        if (app.getPrefs().getString("savedAppInitialized", "0").equals("1")) {
            // Restore the ADL
            restoreAdl(app);
            // A missing savedAdl leaves adl as it was, so with no prior load it stays null and the
            // app remains uninitialized.
            if (adl != null) {
                // Configure settings
                configureFromSettings(app);

                // Init default applet
                initDefaultApplet(app);

                // Mark the application as initialized
                initialized = true;
                Log.i(TAG, "App data restored");
            }
        }

        Log.i(TAG, "Application initialization done");
    }

    /**
     * Performs standard processing on creation.
     */
    public void onCreate(AdlApp app) {
        // Try to initialize in offline mode; errors are only logged.
        try {
            initializeOffline(app);
        } catch (Exception error) {
            Log.w(TAG, "onCreate error", error);
        }
    }

    /**
     * Performs standard processing on pause.
     */
    public void onPause(AdlApp app) {
        // Save app settings
        saveAppData(app);
    }

    /**
     * Returns true if the application is fully initialized.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns true if the user's account is available.  This flag will be false if
     * the ADL lookup for our account failed.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Returns true if the app doesn't have an ADL and needs setup.
     */
    public boolean needsSetup() {
        String url = AdlApp.getInstance().getConfig().get("DalraliaADL");
        String accountName = AdlApp.getInstance().getConfig().get("DalraliaADLAccountName");
        // Needs setup only when both the ADL URL and the account name are empty; either one alone
        // is enough to load an ADL.
        return (url == null || url.equals("")) && (accountName == null || accountName.equals(""));
    }

    /**
     * Loads the ADL, either from the configured URL or using the ADL lookup
     * service.  The loaded ADL document will be parsed.
     */
    private void loadAdl(AdlApp app) throws IOException, ParserConfigurationException, SAXException {
        // Clear away any saved ADL
        clearSavedAdl(app);

        // First see if we have a testAdlXml setting
        String adlXml = app.getPrefs().getString("testAdlXml", null);

        // Then try either the configured ADL URL, or look up
        // the ADL for our app/account.
        if ((adlXml == null) || (adlXml.equals(""))) {
        	// Either fetch the configured ADL or, if we don't have
        	// an ADL configured, look up the ADL for our app/account
            String adlUrl = app.getConfig().get("DalraliaADL");
        	// A blank or whitespace-only URL falls through to the lookup service, which reads the
        	// account name instead.
        	if (adlUrl != null && (adlUrl.trim().length() > 0)) {
        		adlXml = fetchAdl(adlUrl);
        	} else {
                adlXml = lookupAdl(app, adlUrl);
        	}
        }

        // Kept unparsed so saveAdl can persist the exact text that restoreAdl later reparses.
        this.adlXml = adlXml;

        // Parse the ADL
        Log.i(TAG, "ADL loaded.  Parsing.");
        adl = (App)ADLReader.parse(adlXml);
        Log.i(TAG, "ADL parsed.");
    }

    /**
     * Saves the loaded app data to persistent storage.
     */
    public void saveAppData(AdlApp app) {
        try {
            // Save our state to preferences
            app.getPrefs().putString("savedAppInitialized", initialized ? "1" : "0");
            // Only an initialized state saves the XML; otherwise the flag alone is written as "0"
            // and the old savedAdl is left in place.
            if (initialized) {
                saveAdl(app);
            }
        } catch (Exception error) {
            // Ignore any errors we've encountered.
            Log.w(TAG, "Error saving app data", error);
        }
    }

    /**
     * Flushes (clears) the saved application data from persistent storage.
     */
    public void clearSavedAppData(AdlApp app) {
        try {
            clearSavedAdl(app);
            app.getPrefs().putString("savedAppInitialized", null);
        } catch (Exception error) {
            // Ignore any errors
            Log.w(TAG, "Error flushing app data", error);
        }
    }

    /**
     * Saves out the ADL to the preferences.
     */
    private void saveAdl(AdlApp app) {
        app.getPrefs().putString("savedAdl", adlXml);
    }

    /**
     * Restores the ADL and ADL-related data from the preferences.
     */
    private void restoreAdl(AdlApp app) throws IOException, ParserConfigurationException, SAXException {
        adlXml = app.getPrefs().getString("savedAdl", null);
        if (adlXml != null) {
            // A parse failure propagates to the caller with adlXml already replaced by the saved
            // text.
            adl = (App)ADLReader.parse(adlXml);
            Log.i(TAG, "ADL restored");
        }
    }

    /**
     * Clears any saved ADLs from prefs.
     */
    private void clearSavedAdl(AdlApp app) {
        app.getPrefs().putString("savedAdl", null);
        // Also drops the in-memory copy so a later saveAdl cannot write back stale XML.
        adlXml = null;
    }

    /**
     * Loads the ADL at the specified URL.
     */
    private String fetchAdl(final String adlUrl) throws IOException {
        Log.i(TAG, "Loading ADL");
        return EntityUtils.toString(HttpRequests.fetchEntity(adlUrl));
    }

    /**
     * Looks up the specified app/account's ADL.
     */
    private String lookupAdl(AdlApp app, final String adlUrl) throws IOException {
        String adlLookupService = app.getConfig().get("DalraliaADLLookupService");

        String accountId = app.getAccountName();
        // Marks the account unavailable so isAvailable reports the failure after this exception.
        if (accountId == null || accountId.equals("")) {
            available = false;
            throw new IOException("Missing ADL account ID.");
        }

        String appName = app.getAppName();

        Log.i(TAG, "Looking up ADL for account " + accountId + " and application " + appName);

        String appVersion = AdlApp.getInstance().getConfig().get("DalraliaADLAppVersion");
        String multiAppSupport = AdlApp.getInstance().getConfig().get("DalraliaMultipleAppSupport");

        boolean multiSupport = multiAppSupport != null && (
            multiAppSupport.equals("1") || multiAppSupport.equalsIgnoreCase("yes")
        );

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The value is sent exactly as the literal text shown.
        params.add(new BasicNameValuePair("p", "LOOKUP_SERVICE_PASSWORD"));
        params.add(new BasicNameValuePair("a", accountId));
        if (appName != null && !appName.equals("")) {
            params.add(new BasicNameValuePair("appName", appName));
        }
        if (appVersion != null && !appVersion.equals("")) {
            params.add(new BasicNameValuePair("v", appVersion));
        }
        // Only "1" or a case-insensitive "yes" in the config enables YES; anything else, including
        // absence, sends NO.
        params.add(new BasicNameValuePair("multipleAppSupport", multiSupport ? "YES" : "NO"));

        // Customize request with platform-specific data
        params.add(new BasicNameValuePair("android_version", AdlApp.getInstance().getVersionName()));
        params.add(new BasicNameValuePair("android_versionCode", Integer.toString(AdlApp.getInstance().getVersionCode())));

        // Submit the request
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
        HttpPost request = new HttpPost(adlLookupService);
        request.setEntity(entity);
        HttpResponse response = HttpRequests.execute(request);

        // Process the response, extracting the <app> element
        String adlXml = EntityUtils.toString(response.getEntity());
        int idx = adlXml.indexOf("<app adl=");
        if (idx >= 0) {
            // We have the ADL
            int endTagIdx = adlXml.lastIndexOf("</app>");
            if (endTagIdx >= 0) {
                // Keeps from the first "<app adl=" through the last "</app>" inclusive, discarding
                // any wrapper; 6 is the length of "</app>".
                adlXml = adlXml.substring(idx, endTagIdx + 6);
            } else {
                throw new IOException("Could not find end of ADL <app> element");
            }
            return adlXml;
        } else {
            // Something is wrong. Indicate that the account is not connected
            available = false;
            throw new IOException("Could not find ADL <app> element");
        }
    }

    /**
     * Initializes the default applet, if there is one.
     */
    private void initDefaultApplet(AdlApp app) {
        String appletName = app.getPrefs().getString("defaultAppletName", null);
        // Cleared first so a stored name that no longer matches leaves no applet selected rather
        // than the previous one.
        defaultApplet = null;
        try {
            if (appletName != null) {
                // Initialize the applet
                setDefaultAppletByName(app, appletName, false);
            }
        } catch (IllegalArgumentException error) {
            // We've encountered an invalid applet.  Just clear out the
            // default applet preference and continue
            app.getPrefs().putString("defaultAppletName", null);
        }

        // With exactly one applet it is selected and persisted automatically; with zero or
        // several, none is chosen.
        if (defaultApplet == null && adl.getApplets().size() == 1) {
            defaultApplet = adl.getApplets().get(0);
            // Assigning defaultApplet first makes the names equal, so this call returns without
            // persisting; the preference is not written here.
            setDefaultAppletByName(app, defaultApplet.getName(), false);
        }

        Log.i(TAG, "Applet initialized");
    }

    /**
     * Configures the application from the settings available in our config.
     */
    private void configureFromSettings(AdlApp app) {

        // Initialize properties for the account/app from the
        // properties in our config, unless the ADL defines them.
        if (adl.getAuthenticationType() == null) {
            String settingsAssertionMode = app.getConfig().get("DalraliaSettingsAssertionMode");
            int assertionMode = 0;
            if (settingsAssertionMode != null) {
                try {
                    // A non-numeric value keeps the default of 0, which adds no authentication
                    // inputs.
                    assertionMode = Integer.parseInt(settingsAssertionMode);
                } catch (NumberFormatException e) {
                    // Ignore
                }
            }
            String settingsUserAccessMode = app.getConfig().get("DalraliaUserAccessMode");
            int userAccessMode = 0;
            if (settingsUserAccessMode != null) {
                try {
                    userAccessMode = Integer.parseInt(settingsUserAccessMode);
                } catch (NumberFormatException e) {
                    // Ignore
                }
            }

            // userAccessMode 2 selects "dalralia" authentication, 1 enables caching, and any other
            // value gives "none" with caching off.
            adl.setAuthenticationType(userAccessMode == 2 ? "dalralia" : "none");
            adl.setCacheEnabled(userAccessMode == 1);

            // Modes 1, 2, 4, 5 and 7 ask for a phone number; e.g. mode 7 asks for phone, email and
            // password, mode 2 for phone only.
            if (assertionMode == 1 || assertionMode == 2 || assertionMode == 4 || assertionMode == 5 || assertionMode == 7) {
                FormField field = new FormField("number", "Phone Number", "tel", "", true);
                field.setPlaceholder("1XXXYYYYYYY");
                field.setMaxLength(16);
                adl.addAuthenticationInput(field);
            }
            // Modes 1, 3, 4, 6 and 7 ask for an email address.
            if (assertionMode == 1 || assertionMode == 3 || assertionMode == 4 || assertionMode == 6 || assertionMode == 7) {
                FormField field = new FormField("email", "Email Address", "email", "", true);
                field.setPlaceholder("user@domain");
                adl.addAuthenticationInput(field);
            }
            // Modes 1, 5, 6 and 7 ask for a password.
            if (assertionMode == 1 || assertionMode == 5 || assertionMode == 6 || assertionMode == 7) {
                FormField field = new FormField("password", "Password", "password", "", true);
                adl.addAuthenticationInput(field);
            }
        }
    }
}
