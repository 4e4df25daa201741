/*
 * Sends form-encoded POST requests to a screen's server URL and returns the JSON replies, keeping
 * replies in a file-backed string cache shared by every screen of the same type. requestJson
 * builds the parameters, looks in the cache if asked, and otherwise posts to the server. It then
 * parses the reply, rejects any reply whose "type" is "error", and stores new replies when
 * saveCache is set. readCachedJson only reads the cache and never creates it. Both methods go
 * through buildParams, so the same inputs always give the same cache key.
 */
package com.dalralia.android.common.adl.ui.domainscreen;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.CommonException;
import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.StringCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DomainScreenService {
  private Screen context; 
  
  public DomainScreenService(Screen context) {
    this.context = context;
  }

  /**
   * Returns cached JSON only when useCache is true and an entry exists; otherwise it posts to the
   * server. Any exception, checked ones included, reaches the caller unwrapped through
   * sneakyThrow.
   */
  public JSONObject requestJson(String action, List extraParams, boolean useCache, boolean saveCache) {
    try {
      String url = context.getUrl();
      List params = buildParams(action, extraParams);
      HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

      boolean isNew;
      String resultText;
      
      // check the cache
      String queryString = EntityUtils.toString(entity);
      // The key is the URL plus the encoded form body, so parameter order and every session value
      // are part of the key. A change in email, applet id or extra parameter order misses earlier
      // entries.
      String jsonKey = url + "?" + queryString;
      resultText = null;
      isNew = false;
      if (useCache) {
        // Passing true creates and registers the cache on first use, so a later readCachedJson can
        // find it.
        resultText = getCache(true).getString(jsonKey);
      }

      if (resultText == null) {
        // request the json from the server
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(entity);
        HttpResponse response = HttpRequests.execute(httpPost);
        resultText = EntityUtils.toString(response.getEntity());
        isNew = true;
      }
      // A reply without a "type" key fails in getString with a JSONException, which is rethrown
      // like any other failure.
      JSONObject result = new JSONObject(resultText);

      // check for an error response
      if (result.getString("type").equalsIgnoreCase("error")) {
        throw new CommonException(result.optString("message"));
      }
      
      // Error replies never reach the cache because the throw comes first. Replies that came from
      // the cache are not written back.
      if (saveCache && isNew) {
        getCache(true).putString(jsonKey, resultText);
      }
      
      return result;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  
  /**
   * Returns null when no cache has been registered yet for this screen type, when the key has no
   * entry, or on any exception, including unparsable JSON.
   */
  public JSONObject readCachedJson(String action, List extraParams) {
    JSONObject result = null;
    try {
      if (getCache(false) == null) {
        return null;
      }
      
      String url = context.getUrl();
      List params = buildParams(action, extraParams);
      HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

      String resultText;
      
      // check the cache
      String queryString = EntityUtils.toString(entity);
      String jsonKey = url + "?" + queryString;
      // Passing true is harmless here because the check above has already returned when the cache
      // is missing.
      resultText = getCache(true).getString(jsonKey);
      if (resultText != null) {
        result = new JSONObject(resultText);
      }
    } catch (Exception e) {
      // do nothing
    }
    
    return result;
  }
  
  /**
   * The cache is named "domain-screen-" plus the screen type, so all screens of one type share
   * entries. It is registered with FileCache so later lookups by name return the same instance.
   */
  private StringCache getCache(boolean createIfMissing) {
    String cacheKey = "domain-screen-" + context.getType();
    StringCache cache = (StringCache) FileCache.getCache(cacheKey);
    if (cache == null && createIfMissing) {
      cache = new StringCache(cacheKey, AdlApp.getInstance().getCacheDir(), -1L, -1L);
      FileCache.register(cache);
    }
    return cache;
  }
  
  /**
   * Order is: session values, caller extras, account authentication inputs matching the prefix,
   * then prefixed values from the screen, the applet store and the account. Null session values
   * are sent as empty strings.
   */
  private List buildParams(String action, List extraParams) {
    String fmAccount = AdlApp.getInstance().getAccount().getValue("fmaccount");
    String fmApp = AdlApp.getInstance().getAccount().getValue("fmapp");
    String appletType;
    if (AdlApp.getInstance().getAppletStore() != null) {
      appletType = AdlApp.getInstance().getAppletStore().getId();
    } else {
      appletType = "";
    }
    String email = AdlApp.getInstance().getPrefs().getString("email", null);
    String mobile = AdlApp.getInstance().getPrefs().getString("mobile", null);
    
    List params = new ArrayList();
    // general session parameters
    params.add(new BasicNameValuePair("action", action));
    params.add(new BasicNameValuePair("account", fmAccount == null ? "" : fmAccount));
    params.add(new BasicNameValuePair("app", fmApp == null ? "" : fmApp));
    params.add(new BasicNameValuePair("applet", appletType == null ? "" : appletType));
    params.add(new BasicNameValuePair("mobile", mobile == null ? "" : mobile));
    params.add(new BasicNameValuePair("email", email == null ? "" : email));
    
    // current param prefix
    String prefix = context.getValue("param-prefix");
    // With no "param-prefix" value, a screen of type "collab" uses the prefix "collab-".
    if (prefix == null || prefix.equals("")) {
      prefix = context.getType() + "-";
    }
    
    // add extra params
    if (extraParams != null) {
      for (Object raw : extraParams) {
        params.add((NameValuePair)raw);
      }
    }
    
    // add account fields matching the prefix (without the prefix)
    for (FormField field : (List<FormField>) AdlApp.getInstance().getAccount().getAuthenticationInputs()) {
      // For example, an input named "collab-user" is sent as "user". Its value comes from
      // preferences under the full name and falls back to the field's own value.
      if (field.getName().startsWith(prefix)) {
        String name = field.getName().substring(prefix.length());
        String value = AdlApp.getInstance().getPrefs().getString(field.getName(), field.getValue());
        params.add(new BasicNameValuePair(name, value));
      }
    }

    // add prefixed params from current context
    addParams(params, prefix, context.getValues());
    
    // add prefixed params from applet context
    if (AdlApp.getInstance().getAppletStore() != null) {
      addParams(params, prefix, AdlApp.getInstance().getAppletStore().getProperties());
    }
    
    // add prefixed params from account values
    addParams(params, prefix, AdlApp.getInstance().getAccount().getProperties());
    
    return params;
  }

  /**
   * Adds each entry whose key starts with prefix, with the prefix stripped. Names already present
   * are skipped, so a key such as "collab-action" cannot replace the session "action" parameter.
   */
  private void addParams(List params, String prefix, Map values) {
    Iterator iter = values.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();
      if (((String)entry.getKey()).startsWith(prefix)) {
        String name = ((String)entry.getKey()).substring(prefix.length());
        if (!containsParam(params, name)) {
          NameValuePair param = new BasicNameValuePair(name, (String)entry.getValue());
          params.add(param);
        }
      }
    }
  }

  /**
   * Linear scan over all parameters added so far, matched by exact, case-sensitive name.
   */
  private boolean containsParam(List params, String name) {
    for (Object raw : params) {
      NameValuePair param = (NameValuePair)raw;
      if (param.getName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  // rethrows any exception, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
