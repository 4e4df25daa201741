/*
 * Signs a user in and reports the outcome to the login screen. runInBackground authenticates the
 * credentials through the auth client, reads the profile using the token, checks authorization,
 * and on success passes the profile fields, a migration flag and the configured default roles to
 * the app's user manager. Any failure leaves runInBackground as an exception, mostly
 * CommonException. deliverResult then reads getError() and either hides the error text and calls
 * onAuthenticated, or shows the error message. Configuration and the user manager both come from
 * the AdlApp singleton, and the authorization check may make its own HTTP request.
 */
package com.dalralia.android.ciscolib.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dalralia.android.ciscolib.auth.AuthException;
import com.dalralia.android.ciscolib.auth.CcoUserProfile;
import com.dalralia.android.ciscolib.auth.CiscoAuthClient;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.CommonException;
import com.dalralia.android.common.util.ErrorMessages;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class AuthTask extends AdlTask {

    /**
     * Only stores the arguments. When restrictToEmployees is false, isAuthorized accepts every
     * profile, so no domain check or server request is made.
     */
    public AuthTask(final Context context, final String username, final String password, final String token, final String clientId, final String clientSecret, final boolean restrictToEmployees) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.token = token;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.restrictToEmployees = restrictToEmployees;
    }

    @Override
    public void runInBackground() throws CommonException {
        try {
            Log.i(CiscoCCOAuthActivity.TAG, "Authenticating");
            final CiscoAuthClient authClient = new CiscoAuthClient(context);
            // Authentication runs first. If it throws AuthException, no profile is read and no
            // user data is written.
            authClient.authenticate(username, password, clientId, clientSecret);

            Log.i(CiscoCCOAuthActivity.TAG, "Reading user profile");
            final CcoUserProfile userProfile = authClient.getUserProfile(token);

            Log.i(CiscoCCOAuthActivity.TAG, "Authorizing");
            final boolean authorized = isAuthorized(userProfile);
            // A refusal stops the task before updateUser, so an unauthorized sign-in changes no
            // stored user data.
            if (!authorized) {
                Log.i(CiscoCCOAuthActivity.TAG, "Authorization failed");
                throw new CommonException("Your Cisco account does not have sufficient privileges to use this app");
            }
            Log.i(CiscoCCOAuthActivity.TAG, "Updating user data");
            final String migrated = AdlApp.getInstance().getUserManager().getProperty("migrated");
            // The flag is true when the property is absent or holds anything other than "1" (for
            // example "0"). It is computed before "migrated" is set to "1" below, so it reflects
            // the state before this sign-in.
            final boolean firstCiscoAuth = migrated == null || !migrated.equals("1");
            final Map userData = buildUserData(userProfile);
            userData.put("migrated", "1");
            final Set defaultRoles = getDefaultRoles();
            // The email is the user key here, and the full name may be null when the profile has
            // neither a first nor a last name.
            AdlApp.getInstance().getUserManager().updateUser(
                AdlApp.getInstance(), userProfile.email, getFullName(userProfile), userData, defaultRoles, true, firstCiscoAuth);
            Log.i(CiscoCCOAuthActivity.TAG, "Authentication done");
        } catch (final AuthException ex) {
            Log.w(CiscoCCOAuthActivity.TAG, "Authentication error", ex);
            throw new CommonException(ex.getErrorMessage());
        }
    }

    @Override
    public void deliverResult(final Activity activity) {
        // The cast sits outside the try, so an activity of another type fails here and is not
        // caught by the fallback below.
        final CiscoCCOAuthActivity authActivity = (CiscoCCOAuthActivity) activity;
        try {
            if (getError() == null) {
                authActivity.errorText.setText("");
                authActivity.errorText.setVisibility(View.GONE);
                authActivity.onAuthenticated();
            } else {
                authActivity.errorText.setText(ErrorMessages.getMessage(getError()));
                authActivity.errorText.setVisibility(View.VISIBLE);
            }
        } catch (final Exception ex) {
            authActivity.errorText.setText(ErrorMessages.getMessage(getError()));
            authActivity.errorText.setVisibility(View.VISIBLE);
        }
    }

    private boolean isAuthorized(final CcoUserProfile profile) {
        // The tests short-circuit from cheapest to costliest, so the server request happens only
        // when the user type and the domain list both fail. Example: a userType of "Employee"
        // matches case-insensitively and returns true at once.
        return !restrictToEmployees ||
            (profile.userType != null && profile.userType.equalsIgnoreCase("employee")) ||
            isAllowedDomain(profile.email) ||
            isAuthorizedByServer(profile);
    }

    private boolean isAllowedDomain(final String email) {
        final Locale locale = Locale.getDefault();
        final String emailLC = email.toLowerCase(locale);
        final String allowedDomains = AdlApp.getInstance().getAppConfig().getAllowDomain();
        if (allowedDomains != null) {
            for (String domain : allowedDomains.toLowerCase(locale).split(",")) {
                domain = domain.trim();
                // An entry containing '@' is treated as one full address and must match exactly.
                // Any other entry is treated as a domain suffix.
                if (domain.indexOf('@') >= 0) {
                    if (emailLC.equals(domain)) {
                        return true;
                    }
                } else {
                    final String domain2 = "@" + domain;
                    if (emailLC.endsWith(domain2)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans the configured authentication inputs for fields named "authorization". The first such
     * field whose request returns 200 decides the result. A non-200 reply moves on to the next
     * matching field, and no match at all gives false.
     */
    private boolean isAuthorizedByServer(final CcoUserProfile profile) {
        final List<FormField> resources = AdlApp.getInstance().getAppConfig().getAuthenticationInputs();
        for (final FormField resource: resources) {
            if (resource.getName().equals("authorization")) {
                try {
                    String url = resource.getValue();
                    // The separator follows whether the configured URL already has a query. For
                    // example, "auth?x=1" becomes "auth?x=1&ciscoid=…" and "auth" becomes
                    // "auth?ciscoid=…". A '?' at index 0 does not count, so '?' is appended.
                    url += url.indexOf('?') > 0 ? '&' : '?';
                    url += "ciscoid=" + URLEncoder.encode(profile.ciscoId, "UTF-8");
                    url += "&email=" + URLEncoder.encode(profile.email, "UTF-8");

                    final HttpGet httpGet = new HttpGet(url);
                    final HttpClient httpclient = new DefaultHttpClient();
                    final HttpResponse response = httpclient.execute(httpGet);
                    final int code = response.getStatusLine().getStatusCode();
                    if (code == 200) {
                        final String body = EntityUtils.toString(response.getEntity());
                        final String trimmedBody = body.trim();
                        // Only a body of "1" after trimming grants access: "1\n" passes, while
                        // "true" or "01" do not. The return skips any later fields.
                        return trimmedBody.equals("1");
                    }
                } catch (final Throwable ex) {
                    // sneakyThrow never returns, and the throw keyword only satisfies the
                    // compiler. The original throwable, checked or not, leaves this method
                    // unwrapped.
                    throw sneakyThrow(ex);
                }
            }
        }
        return false;
    }

    /**
     * Values come straight from the profile, so any null field is stored as null (HashMap allows
     * null values). The address is an empty string rather than null when the profile has no parts.
     */
    private Map buildUserData(final CcoUserProfile userProfile) {
        final Map userData = new HashMap();
        userData.put("company", userProfile.company);
        userData.put("usertype", userProfile.userType);
        userData.put("jobtitle", userProfile.jobTitle);
        userData.put("email", userProfile.email);
        userData.put("contactphone", userProfile.phone);
        userData.put("ciscoid", userProfile.ciscoId);
        userData.put("fullname", getFullName(userProfile));
        userData.put("address", getAddress(userProfile));
        return userData;
    }

    /**
     * Each test reads as "non-null and non-empty". Example: first "Ann" and last "" gives "Ann",
     * first null and last "Lee" gives "Lee", and both empty gives null.
     */
    private String getFullName(final CcoUserProfile userProfile) {
        if (userProfile.firstName != null ? !userProfile.firstName.equals("") : false) {
            if (userProfile.lastName != null ? !userProfile.lastName.equals("") : false) {
                return userProfile.firstName + ' ' + userProfile.lastName;
            } else {
                return userProfile.firstName;
            }
        } else if (userProfile.lastName != null ? !userProfile.lastName.equals("") : false) {
            return userProfile.lastName;
        } else {
            return null;
        }
    }

    /**
     * Each address line ends with a newline, and the city is followed by a space. Example: "1
     * Main", "Springfield", "12345" gives "1 Main\nSpringfield 12345". Without a postal code the
     * trailing space stays ("Springfield ").
     */
    private String getAddress(final CcoUserProfile userProfile) {
        final StringBuffer sb = new StringBuffer();
        if (userProfile.address1 != null ? !userProfile.address1.equals("") : false) {
            sb.append(userProfile.address1);
            sb.append('\n');
        }
        if (userProfile.address2 != null ? !userProfile.address2.equals("") : false) {
            sb.append(userProfile.address2);
            sb.append('\n');
        }
        if (userProfile.address3 != null ? !userProfile.address3.equals("") : false) {
            sb.append(userProfile.address3);
            sb.append('\n');
        }
        if (userProfile.city != null ? !userProfile.city.equals("") : false) {
            sb.append(userProfile.city);
            sb.append(' ');
        }
        if (userProfile.postalCode != null ? !userProfile.postalCode.equals("") : false) {
            sb.append(userProfile.postalCode);
        }
        return sb.toString();
    }

    /**
     * Example: "a, b,,c " gives {a, b, c}. Blank entries are dropped, repeated roles collapse in
     * the set, and a missing "defaultroles" value gives an empty set.
     */
    private Set getDefaultRoles() {
        final Set roles = new HashSet();
        final String addionalRoles = AdlApp.getInstance().getAppConfig().getValue("defaultroles");
        if (addionalRoles != null) {
            final String[] split = addionalRoles.split(",");
            for (String role : split) {
                role = role.trim();
                if (!role.equals("")) {
                    roles.add(role);
                }
            }
        }
        return roles;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the same object is thrown
        // as is.
        throw (T) thrown;
    }

    private Context context;

    private String username;

    private String password;

    /**
     * Passed only to getUserProfile; authenticate uses the username, password and client
     * credentials instead.
     */
    private String token;

    private String clientId;

    private String clientSecret;

    /**
     * When false, authorization always succeeds; see isAuthorized.
     */
    private boolean restrictToEmployees;
}
