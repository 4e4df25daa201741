package com.dalralia.android.common.adl.ui;

import android.net.Uri;
import android.util.Log;

import com.dalralia.android.common.adl.AccessControlList;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.util.CampaignXmlParser;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.MimeTypes;
import com.dalralia.android.common.util.StreamException;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages properties and roles of the current user. It fetches them
 * from the server, keeps them up to date and provides methods to add roles and
 * set properties.
 */
public class UserDataManager {
	/**
	 * Log tag is the fully qualified class name, shared by every message from this manager.
	 */
	private static final String TAG = UserDataManager.class.getName();

	private String userName;
	/**
	 * Property values are always Strings; getProperty casts them and parseProperties reads them
	 * back with getString.
	 */
	private Map properties = new HashMap();
	private Set roles = new HashSet();
	/**
	 * Roles that pass ACL checks only while the license is valid: the user's own roles plus the
	 * saved license ACL entries.
	 */
	private Set allowedRoles = new HashSet();
	/**
	 * Only true once a full load or restore has completed; save persists state only when this is
	 * set.
	 */
	private boolean initialized;
	private boolean optedIn;

	/**
	 * Failures while restoring are logged and ignored, leaving the manager uninitialized.
	 */
	public void onCreate(AdlApp app) {
		try {
			restoreOfflineData(app);
		} catch (Exception e) {
			Log.w(TAG, "onCreate error", e);
		}
	}

	public void onPause(AdlApp app) {
		save(app);
	}

	public boolean hasRole(String roleName) {
		return roles.contains(roleName);
	}

	public String getProperty(String name) {
		return (String) properties.get(name);
	}

	public Map getProperties() {
		return properties;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * The user's name for mails and requests: the contact's name, else the full name that a sign-in stored in the
	 * user data, else "" (never null).
	 */
	public String getName() {
		String name = userName != null ? userName : getProperty("fullname");
		return name != null ? name : "";
	}

	public String getFullName() {
		return getName();
	}

	public boolean isOptedIn() {
		return optedIn;
	}

	/**
	 * Checks if the given user is allowed by the given ACL.
	 * 
	 * @param acl
	 *            rule that specifies whether a user is allowed or not
	 * @return whether the user is allowed
	 */
	public boolean isAllowed(AccessControlList acl) {
		return acl == null || acl.isAllowed(roles)
		|| (AdlApp.getInstance().isLicenseValid() && acl.isAllowed(allowedRoles));
	}

	public boolean hasAccess(AccessControlList acl) { return isAllowed(acl); }

	/**
	 * Returns true when the user data holds a value for every account field of the ADL.
	 */
	public boolean hasAccountValues() {
		for (FormField field : AdlApp.getInstance().getAccount().getAuthenticationInputs()) {
			if (getProperty(field.getName()) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads the current user's data from the server. This fetches the details
	 * of the user (as a contact), including the user's roles.
	 */
	public void initialize(AdlApp app) {
		Log.i(TAG, "User data initialization started");

		// Cleared first so that a failure in reload or loadAllowedRoles leaves the manager marked
		// uninitialized.
		initialized = false;
		reload(app);
		// Must run after reload, because it copies the freshly loaded roles.
		loadAllowedRoles(app);
		// Set before save so that the full state is written, not just the flag.
		initialized = true;

		Log.i(TAG, "User data initialization done");
		save(app);
	}

	public void restoreOfflineData(AdlApp app) throws JSONException {
		Log.i(TAG, "Offline user data initialization started");

		// Stays false when no saved data exists, and also when parsing the saved JSON throws.
		initialized = false;

		boolean savedInitialized = app.getPrefs().getString("savedUserInitialized", "0").equals("1");
		if (savedInitialized) {
			restoreState(app);
			loadAllowedRoles(app);
			Log.i(TAG, "User data restored");
			initialized = true;
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void refresh(AdlApp app) {
		reload(app);
	}

	/**
	 * Uploads the given properties to the server.
	 * 
	 * @param props
	 *            key-value pairs to set as properties of the current user
	 */
	public void uploadProperties(AdlApp app, Map props, boolean deleteMissingProps) {
		String account = app.getAccount().getValue("fmaccount");
		String application = app.getAccount().getValue("fmapp");
		String mobile = app.getPrefs().getString("mobile", null);
		if (account == null || application == null || mobile == null) {
			throw new IllegalArgumentException("Unable to save user properties.");
		}
		List params = new ArrayList();

		// send the properties to the server
		for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String name = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Each property is sent as a separate "property" parameter in the form "name:value"; a
			// name containing ':' makes the split ambiguous.
			params.add(new BasicNameValuePair("property", name + ":" + value));
			properties.put(name, value); // update the current cached values
		}

		if (deleteMissingProps) {
			params.add(new BasicNameValuePair("deleteMissingProps", "1"));
		}
		if (userName != null && !userName.equals("")) {
			params.add(new BasicNameValuePair("contactName", userName));
		}

		app.httpPost(
				Uri.encode(account) + "/campaigns/" + Uri.encode(application) + "/contacts/" + Uri.encode(mobile) + "/optin",
				params);

		save(app);
	}

	/**
	 * Reloads the user details from the server, also using the cached mobile
	 * number.
	 */
	private void reload(AdlApp app) {
		properties = new HashMap();
		roles = new HashSet();
		userName = null;
		optedIn = false;

		if (app.getAccount().getValue("fmaccount") != null) {
			boolean mobileFound = false;
			boolean emailFound = false;
			// Reads the authentication inputs of the singleton account, not app.getAccount().
			for (FormField field : AdlApp.getInstance().getAccount().getAuthenticationInputs()) {
				String name = field.getName();
				if (name.equals("mobile")) {
					mobileFound = true;
				} else if (name.equals("email")) {
					emailFound = true;
				}
			}

			String mobile = app.getPrefs().getString("mobile", null);
			boolean mobileExists = false;
			if (mobile != null) {
				mobileExists = loadUserByMobile(app, mobile);
			}

			// with email authentication, look the contact up by the saved email
			// unless the loaded contact already matches it
			if (!mobileFound && emailFound) {
				boolean doRemap = false;
				String email = AdlApp.getInstance().getPrefs().getString("email", null);
				if (!mobileExists) {
					doRemap = true;
				} else if (email != null) {
					String savedEmail = (String) getProperties().get("email");
					if (savedEmail == null || !savedEmail.equals(email)) {
						doRemap = true;
					}
				}
				if (doRemap) {
					String newMobile = findMobileForSavedEmail(app);
					if (newMobile != null) {
						boolean ok = loadUserByMobile(app, newMobile);
						if (ok) {
							// The saved mobile is replaced only after the remapped contact loads
							// successfully.
							app.getPrefs().putString("mobile", newMobile);
						}
					}
				}
			}
		}

		save(app);
	}

	/**
	 * Updates the given user data both locally and remotely.
	 * 
	 * @param email
	 *            email of the user (being updated)
	 * @param name
	 *            raw name of the person (being updated)
	 * @param props
	 *            properties of the user (being updated)
	 * @param roles
	 *            roles to be added to the user (being updated)
	 * @param state
	 *            whether state must be saved locally as well
	 * @param forceAll
	 *            whether data must be updated remotely without any
	 *            precondition
	 */
	public void updateUser(AdlApp app, String email, String name, Map props, Set roles, boolean state, boolean forceAll) {
		String mobile = app.getPrefs().getString("mobile", null);
		String savedEmail = getProperty("email");
		props.put("email", email);
		// A new identity is resolved and a full initialize is run on forceAll, when no mobile is
		// saved, or when the email changed. An unknown email gets a random id instead.
		if (forceAll || mobile == null || savedEmail == null || !savedEmail.equals(email)) {
			String newMobile = findMobileByEmail(app, email);
			if (newMobile == null) {
				newMobile = generateMobileId();
			}
			app.getPrefs().putString("email", email);
			app.getPrefs().putString("mobile", newMobile);
			initialize(app);
		}

		// Without forceAll, remote updates are skipped while offline. Local prefs are still
		// written below.
		if (forceAll || MimeTypes.isConnected()) {
			// Keeps an existing server-side name; the given name is used only when none is known.
			if (userName == null || userName.equals("")) {
				userName = name;
			}
			uploadProperties(app, props, false);
			addRoles(app, roles, false);
		}

		if (state) {
			PreferenceStore prefs = app.getPrefs();
			for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				prefs.putString((String) entry.getKey(), (String) entry.getValue());
			}
		}
	}

	/**
	 * Adds the given roles to the current user.
	 * 
	 * @param roleSet
	 *            Set of role names to be added
	 */
	private void addRoles(AdlApp app, Set roleSet, boolean updateProfile) {
		if (roleSet == null || roleSet.size() <= 0) {
			return;
		}

		String account = app.getAccount().getValue("fmaccount");
		String mobile = app.getPrefs().getString("mobile", null);
		if (account == null || mobile == null) {
			throw new IllegalArgumentException("Unable to add user roles.");
		}

		// add the roles
		for (Iterator i = roleSet.iterator(); i.hasNext();) {
			String role = (String) i.next();
			if (updateProfile || !hasRole(role)) {
				String uri = Uri.encode(account) + "/groups/" + Uri.encode(role) + "/contacts/" + Uri.encode(mobile);
				List params = new ArrayList();
				AdlApp.getInstance().httpPost(uri, params);
				this.roles.add(role); // updates the role cache
				allowedRoles.add(role);
			}
		}
		save(app);
	}

	/**
	 * Save state in some form of persistent storage.
	 */
	public void save(AdlApp app) {
		try {
			// Always writes the flag, so a later restore skips stale state after a failed
			// initialization.
			app.getPrefs().putString("savedUserInitialized", initialized ? "1" : "0");
			if (initialized) {
				saveState(app);
			}
		} catch (Exception e) {
			Log.w(TAG, "Error saving user data", e);
		}
	}

	/**
	 * Removes any persistent storage.
	 */
	public void flush(AdlApp app) {
		try {
			clearState(app);
			// The flag is removed last, after the state entries have been cleared.
			app.getPrefs().putString("savedUserInitialized", null);
		} catch (Exception e) {
			Log.w(TAG, "Error flushing user data", e);
		}
	}

	/**
	 * Saves the internal state to some persistent storage.
	 */
	private void saveState(AdlApp app) throws JSONException {
		app.getPrefs().putString("savedUserRoles", rolesToJson(roles));
		app.getPrefs().putString("savedUserProperties", propertiesToJson(properties));
		app.getPrefs().putString("savedUserName", userName);
		app.getPrefs().putString("savedOptedIn", optedIn ? "1" : "0");
	}

	/**
	 * Loads the internal state from some persistent storage.
	 */
	private void restoreState(AdlApp app) throws JSONException {
		properties = parseProperties(app.getPrefs().getString("savedUserProperties", null));
		roles = parseRoles(app.getPrefs().getString("savedUserRoles", null));
		userName = app.getPrefs().getString("savedUserName", null);
		optedIn = app.getPrefs().getString("savedOptedIn", "0").equals("1");
	}

	private void clearState(AdlApp app) {
		app.getPrefs().putString("savedUserRoles", null);
		app.getPrefs().putString("savedUserProperties", null);
		app.getPrefs().putString("savedUserName", null);
		app.getPrefs().putString("savedOptedIn", null);
	}

	private String rolesToJson(Set roles) {
		JSONArray a = new JSONArray();
		for (Iterator i = roles.iterator(); i.hasNext();) {
			a.put((String) i.next());
		}
		String r = a.toString();
		return r;
	}

	/**
	 * A null string yields an empty set; malformed JSON throws JSONException.
	 */
	private Set parseRoles(String rolesString) throws JSONException {
		Set r = new HashSet();
		if (rolesString != null) {
			JSONArray a = new JSONArray(rolesString);
			for (int i = 0; i < a.length(); i++) {
				r.add(a.getString(i));
			}
		}
		return r;
	}

	private String propertiesToJson(Map map) throws JSONException {
		JSONObject o = new JSONObject();
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			o.put((String) entry.getKey(), entry.getValue());
		}
		String r = o.toString();
		return r;
	}

	/**
	 * A null string yields an empty map. Values are read with getString, so non-string JSON values
	 * come back as their string form.
	 */
	private Map parseProperties(String propertiesString) throws JSONException {
		Map r = new HashMap();
		if (propertiesString != null) {
			JSONObject o = new JSONObject(propertiesString);
			for (Iterator i = o.keys(); i.hasNext();) {
				String name = (String) i.next();
				String value = o.getString(name);
				r.put(name, value);
			}
		}
		return r;
	}

	/**
	 * Builds the set of roles used for licensed access checks: the user's
	 * roles plus those listed in the saved license ACL.
	 */
	private void loadAllowedRoles(AdlApp app) {
		allowedRoles = new HashSet();
		for (Iterator i = roles.iterator(); i.hasNext();) {
			allowedRoles.add((String) i.next());
		}
		String s = (String) app.getPrefs().getString("lic.acl", null);
		if (s == null || s.equals("")) {
			return;
		}
		for (Iterator i = StringUtils.split(s, ",", true).iterator(); i.hasNext();) {
			allowedRoles.add((String) i.next());
		}
	}

	private String findMobileForSavedEmail(AdlApp app) {
		String email = AdlApp.getInstance().getPrefs().getString("email", null);
		return findMobileByEmail(app, email);
	}

	@SneakyThrows
	private String findMobileByEmail(AdlApp app, String email) {
		String account = AdlApp.getInstance().getAccount().getValue("fmaccount");
		String application = app.getAccount().getValue("fmapp");
		if (account == null || application == null || email == null) {
			return null;
		}
		if (email.indexOf(',') >= 0 || email.indexOf('(') >= 0 || email.indexOf(')') >= 0) {
			return null;
		}
		String uri = Uri.encode(account) + "/campaigns/" + Uri.encode(application) + "/contacts";
		List params = new ArrayList();
		// The email is inserted unescaped into the filter expression, so emails containing
		// filter delimiters are not looked up.
		params.add(new BasicNameValuePair("filter", "prop(email,str,eq," + email + ")"));
		InputStream ins = app.httpGet(uri, params).getContent();

		String mobile = null;
		try {
			CampaignXmlParser parser = CampaignXmlParser.parse(application, ins);
			mobile = parser.getNumber();
		} finally {
			try {
				ins.close();
			} catch (IOException e) {
			}
		}

		return mobile;
	}

	private String generateMobileId() {
		// random 11-digit id used in place of a real mobile number
		Random generator = new SecureRandom();
		long randomNumber = generator.nextLong();
		randomNumber = randomNumber >>> 1;
		randomNumber = randomNumber % 10000000000L;
		randomNumber = randomNumber + 10000000000L;
		return Long.toString(randomNumber);
	}

	/**
	 * Loads user properties and roles for the given mobile number.
	 * 
	 * @param mobile
	 *            mobile number of the user to be loaded
	 * @return true, if load has been successful; false, otherwise (e.g. if the
	 *         mobile number does not match any registered user)
	 */
	@SneakyThrows
	private boolean loadUserByMobile(AdlApp app, String mobile) {
		Log.i(TAG, "Loading user data with mobile number " + mobile);
		String account = AdlApp.getInstance().getAccount().getValue("fmaccount");
		String application = app.getAccount().getValue("fmapp");

		String uri = Uri.encode(account) + "/contacts/" + Uri.encode(mobile);
		try {
			InputStream ins = app.httpGet(uri, null).getContent();

			try {
				CampaignXmlParser parser = CampaignXmlParser.parse(application, ins);
				properties = parser.getValues();
				roles = parser.getGroups();
				userName = parser.getName();
				optedIn = parser.isOptedIn();
				Log.i(TAG, "User data loaded");
			} finally {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
			return true;
		} catch (StreamException e) {
			return false;
		} catch (HttpStatusException e) {
			if (e.getStatusCode() == 404) {
				Log.i(TAG, "User data not found");
				return false;
			}
			throw e;
		}
	}
}
