/*
 * Authenticates a user against a remote service over HTTP and then makes further calls with the
 * same identity. The constructor restores appId, user name and password from the default shared
 * preferences and reads the app version and device id. authenticate sets and persists the
 * credentials and checks the XML reply with AuthResponseHandler; getUserProfile calls a second
 * service and parses its reply with UserProfileHandler. Both go through executeRequest, which adds
 * the common parameters, a Basic Authorization header and a deviceId cookie, and stores cookies
 * the server sets in the WebView CookieManager for later calls. executeRequest throws until appId,
 * user name and password are all set.
 */
package com.dalralia.android.ciscolib.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.dalralia.android.ciscolib.util.Base64Encoder;
import com.dalralia.android.ciscolib.util.DeviceIdProvider;

public class CiscoAuthClient 
{
	private static final String TAG = CiscoAuthClient.class.getName();
	private SharedPreferences prefs;
	private String appId;
	private String userName;
	private String password;
	private String buildVersion;
	/**
	 * Sent as the deviceId cookie on every request.
	 */
	private String deviceId;
	
	/**
	 * Constructor for CiscoAuthClient
	 * 
	 * @param context The Context parameter is used to read stored credentials, to lookup application
	 * package for version information and to obtain the device id
	 */
	public CiscoAuthClient(Context context)
	{
		// Restores what earlier authenticate calls saved; any missing key leaves its field null,
		// which makes executeRequest refuse to run.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		appId = prefs.getString("ciscoauth.appId", null);
		userName = prefs.getString("ciscoauth.userName", null);
		password = prefs.getString("ciscoauth.password", null);
		
		PackageManager pMgr = context.getPackageManager();
		try 
		{
			PackageInfo packageInfo = pMgr.getPackageInfo(context.getPackageName(), 0);
			buildVersion = packageInfo.versionName;
		} 
		catch (NameNotFoundException e) 
		{
			// Falls back to an empty version so the buildVersion parameter is still sent, just
			// blank.
			buildVersion = "";
		}
		
		deviceId = DeviceIdProvider.getDeviceId(context);
	}
	
	/**
	 * Performs the CCO authentication step. Must be executed before executing any HTTP operations
	 * 
	 * @param appId The partner id to use when performing authentication. If blank use default value.
	 * @param authServiceUrl The url to the authentication service. If blank use default value.
	 * @param userName The CCO username used during authentication
	 * @param password The CCO password used during authentication
	 * @throws AuthException if authentication is unsuccessful then an AuthException is thrown
	 */
	public void authenticate(String appId, String authServiceUrl, String userName, String password) throws AuthException
	{
		try
		{
			// Null or empty appId and service URL fall back to built-in defaults; user name and
			// password have no default.
			if (appId == null || appId.equals(""))
			{
				appId = "YOUR_APP_ID";
			}
			
			if (authServiceUrl == null || authServiceUrl.equals(""))
			{
				authServiceUrl = "https://tools.cisco.com/Device/Auth/authenticationService.do";
			}
			
			this.appId = appId;
			this.userName = userName;
			this.password = password;
			
			// Only appId and user name are persisted, and any previously stored password is
			// removed, so the password passed here lives only in this object.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ciscoauth.appId", this.appId);
			editor.putString("ciscoauth.userName", this.userName);
			editor.remove("ciscoauth.password");
			// commit writes synchronously; its boolean result is ignored.
			editor.commit();
			
			// Stored cookies are skipped for the authentication call, so only the deviceId cookie
			// goes out; Set-Cookie headers in the reply are still saved for later calls.
			HttpResponse response = executeRequest(authServiceUrl, new ArrayList<NameValuePair>(), "GET", true);
			
			// Any non-200 status is treated as a service error (ERROR_03), not as bad credentials.
			if (response.getStatusLine().getStatusCode() != 200)
			{
				throw new AuthException("ERROR_03", "Error with authentication Service");
			}
			else
			{
				String responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
				// The body is parsed only if it mentions the acknowledgement element; any other
				// body counts as failed authentication.
				if (responseStr.indexOf("AcknowledgeAuthenticationResponse") > 0)
				{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					// External entities are switched off before the server's XML is parsed.
					disableExternalEntities(spf);
					SAXParser sp = spf.newSAXParser();
					
					AuthResponseHandler saxHandler = new AuthResponseHandler();
					sp.parse(new InputSource(new ByteArrayInputStream(responseStr.getBytes())), saxHandler);
					
					// Success needs reasoncode "success" and provisionstatus "provisioned", both
					// case-insensitive; provisionstatus "requested" gives ERROR_06 and every other
					// combination gives ERROR_02.
					if (!saxHandler.getReasonCode().equalsIgnoreCase("success"))
					{
						throw new AuthException("ERROR_02", "Authentication failed");
					}
					else
					{
						if (!saxHandler.getProvisionStatus().equalsIgnoreCase("provisioned"))
						{
							if (saxHandler.getProvisionStatus().equalsIgnoreCase("requested"))
							{
								throw new AuthException("ERROR_06","Provisioning request pending approval");
							}
							else
							{
								throw new AuthException("ERROR_02", "Authentication failed");
							}
						}
					}
				}
				else
				{
					throw new AuthException("ERROR_02", "Authentication failed");
				}
			}
		}
		catch(AuthException ae)
		{
			// Rethrown as is so the catch-all below does not rewrap it as ERROR_03.
			throw ae;
		}
		catch(SAXException se)
		{
			// Catch order matters: parse failures become ERROR_01, network failures ERROR_04 and
			// anything else ERROR_03, each keeping its cause.
			throw new AuthException("ERROR_01", "Authentication response parsing error", se);
		}
		catch(IOException ioe)
		{
			throw new AuthException("ERROR_04", "No internet connection/service not responding", ioe);
		}
		catch(Exception e)
		{
			throw new AuthException("ERROR_03", "Error with authentication Service", e);
		}
	}
	
	/**
	 * Retrieves the CCO user profile. 
	 * 
	 * @param profileServiceUrl The url to the user profile service. If blank use default value.
	 * @return a CcoUserProfile object is returned upon success
	 * @throws AuthException if retrieval is unsuccessful then an AuthException is thrown
	 */
	public CcoUserProfile getUserProfile(String profileServiceUrl) throws AuthException
	{
		try
		{
			if (profileServiceUrl == null || profileServiceUrl.equals(""))
			{
				profileServiceUrl = "https://tools.cisco.com/Device/Auth/profileService.do";
			}
			
			List<NameValuePair> extraNvps = new ArrayList<NameValuePair>();
			// Asks for the profile of the user set by authenticate or restored in the constructor.
			extraNvps.add(new BasicNameValuePair("searchUserId", userName));
			// Cookies are sent this time, so a session cookie saved during authenticate goes back
			// to the server.
			HttpResponse response = executeRequest(profileServiceUrl, extraNvps, "GET", false);
			if (response.getStatusLine().getStatusCode() != 200)
			{
				throw new AuthException("ERROR_03", "Error with profile Service");
			}
			
			byte[] responseBytes;
			// Parsing the raw bytes lets the XML declaration decide the character encoding.
			responseBytes = EntityUtils.toByteArray(response.getEntity());
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			disableExternalEntities(spf);
			SAXParser sp = spf.newSAXParser();
			
			UserProfileHandler saxHandler = new UserProfileHandler();
			sp.parse(new InputSource(new ByteArrayInputStream(responseBytes)), saxHandler);
			
			// Any reasoncode other than "success" is reported as wrong credentials (ERROR_02).
			if (!saxHandler.getReasonCode().equalsIgnoreCase("success"))
			{
				throw new AuthException("ERROR_02", "Authentication credentials wrong");
			}
			else
			{
				return saxHandler.getProfile();
			}

		}
		catch(AuthException ae)
		{
			throw ae;
		}
		catch(SAXException se)
		{
			throw new AuthException("ERROR_01", "UserProfile response parsing error");
		}
		catch(IOException ioe)
		{
			throw new AuthException("ERROR_04", "No internet connection/connection timed out");
		}
		catch(Exception e)
		{
			throw new AuthException("ERROR_03", "Error with profile Service");
		}
	}
	
	/**
	 * Executes an HTTP request to the specified url using the passed in method (and query parameters)
	 * 
	 * @param url The url to where the HTTP request will be sent
	 * @param extraNvps An optional list of query parameters to include in the HTTP request
	 * @param method The HTTP request method to use
	 * @param skipCookies If true, stored cookies for the url are not sent
	 * @return HttpResponse is the HTTP response from the URL
	 * @throws IOException when some IO error occurs
	 */
	public HttpResponse executeRequest(String url, List<NameValuePair> extraNvps, String method, boolean skipCookies) throws IOException
	{
		// Both checks run before any network work; callers turn this IOException into ERROR_04.
		if (appId == null)
		{
			throw new IOException("Application ID was not provided.");
		}
		
		if (userName == null || password == null)
		{
			throw new IOException("Authentication required.");
		}
		
		long start = System.currentTimeMillis();
		HttpUriRequest httpReq = null;
		
		HttpClient httpClient = new DefaultHttpClient();
		// A non-null list is used directly, so the three common parameters are appended to the
		// caller's own list.
		List<NameValuePair> allNvps = extraNvps;
		if (allNvps == null)
		{
			allNvps = new ArrayList<NameValuePair>();
		}
		
		allNvps.add(new BasicNameValuePair("appId", appId));
		// deviceTypeId is one of two fixed values, chosen by whether the build looks like an
		// emulator.
		allNvps.add(new BasicNameValuePair("deviceTypeId", this.isEmulator() ? "6":"7"));
		allNvps.add(new BasicNameValuePair("buildVersion", buildVersion));
		
		if (method.equalsIgnoreCase("GET"))
		{
			// Parameters are joined with ? or & depending on whether the URL already has a query;
			// for example ".../a.do?x=1" becomes
			// ".../a.do?x=1&appId=...&deviceTypeId=...&buildVersion=...".
			if (url.indexOf('?') < 0)
			{
				url = url + '?' + URLEncodedUtils.format(allNvps, "UTF-8");
			}
			else
			{
				url = url + '&' + URLEncodedUtils.format(allNvps, "UTF-8");
			}
			
			httpReq = new HttpGet(url);
		}
		else if (method.equalsIgnoreCase("POST"))
		{
			// POST sends the same parameters as a form-encoded body instead of a query string.
			UrlEncodedFormEntity bodyData = new UrlEncodedFormEntity(allNvps, "UTF-8");
			httpReq = new HttpPost(url);
			((HttpPost)httpReq).setEntity(bodyData);
		}
		else
		{
			// Any method other than GET or POST, in any letter case, is rejected before a request
			// is built.
			throw new IOException("Unknown http request method: " + method);
		}
		
		// Add basic auth header
		String authString = userName + ":" + password;
		// "user:password" is encoded as UTF-8 and then Base64, and this header goes on every
		// request, not only the authentication call.
		String authString64 = Base64Encoder.encode(authString.getBytes("UTF-8"));
		httpReq.setHeader("Authorization","Basic " + authString64);
		
		// Add cookies
		String cookie = null;
		if (!skipCookies)
		{
			// The lookup uses the final URL, including the query string built above.
			cookie = CookieManager.getInstance().getCookie(url);
		}
		
		// Stored cookies, if any, are followed by a semicolon and the deviceId; a stored "sid=abc"
		// gives "sid=abc;deviceId=<id>", and no stored cookies give just "deviceId=<id>".
		if (cookie == null || cookie.equals(""))
		{
			cookie = "";
		}
		else
		{
			cookie += ";";
		}
		
		cookie += "deviceId=" + deviceId;
		
		httpReq.setHeader("Cookie", cookie);
		
		HttpResponse httpResponse = httpClient.execute(httpReq);
		// Each Set-Cookie header is saved under the request URL, then synced to storage;
		// CookieSyncManager must already have been created by the app, since its getInstance
		// throws otherwise.
		Header[] cookieHeaders = httpResponse.getHeaders("Set-Cookie");
		if (cookieHeaders.length > 0)
		{
			for (Header cookieHeader: cookieHeaders)
			{
				CookieManager.getInstance().setCookie(url, cookieHeader.getValue());
			}
			
			CookieSyncManager.getInstance().sync();
		}
		
		long end = System.currentTimeMillis();
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Logs method, full URL, status and elapsed time, measured from before the client was
		// built until after cookies were stored.
		String logMsg = "HTTP " + method + " " + url + " " + statusCode + " " + (end-start) + "ms";
		Log.d(TAG, logMsg);
		
		return httpResponse;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	private boolean isEmulator()
	{
		// Only the PRODUCT values google_sdk and sdk count as an emulator.
		return "google_sdk".equals( Build.PRODUCT ) || "sdk".equals( Build.PRODUCT );
	}
	
	/** Turns off external entity resolution where the parser supports it. */
	private static void disableExternalEntities(SAXParserFactory spf)
	{
		try
		{
			// Failures are ignored, so a parser lacking these features still parses with its
			// defaults.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// Parser does not recognize these features
		}
	}
}
