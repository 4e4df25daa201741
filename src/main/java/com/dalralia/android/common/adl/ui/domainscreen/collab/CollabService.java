/*
 * Wraps DomainScreenService with "list" and "readContent" actions for one screen. The fetch
 * methods always save new replies to the cache, while the fetchCached methods only read it. The
 * types sent with every list request come from the screen's "types" value, lower-cased, or default
 * to folder, document and discussion. Changing the types or the order of the extras changes the
 * cache key.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.domainscreen.DomainScreenService;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CollabService {
  private DomainScreenService screenService;
  private List types;
  
  public CollabService(Screen context) {
    screenService = new DomainScreenService(context);
    loadTypes(context);
  }

  /**
   * Builds the same extras, in the same order, as fetchCachedList, so a list saved here is found
   * there for the same folder, types and paging.
   */
  public JSONObject fetchList(String folder, int startIndex, int pageSize, boolean useCache) {
    List extraParams = new ArrayList();
    // A null folder is sent as an empty string.
    extraParams.add(new BasicNameValuePair("folder", folder == null ? "" : folder));
    extraParams.add(new BasicNameValuePair("types", joinTypes()));
    extraParams.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
    extraParams.add(new BasicNameValuePair("pageSize", Integer.toString(pageSize)));
    return screenService.requestJson("list", extraParams, useCache, true);
  }
  
  public JSONObject fetchCachedList(String folder, int startIndex, int pageSize) {
    List extraParams = new ArrayList();
    extraParams.add(new BasicNameValuePair("folder", folder == null ? "" : folder));
    extraParams.add(new BasicNameValuePair("types", joinTypes()));
    extraParams.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
    extraParams.add(new BasicNameValuePair("pageSize", Integer.toString(pageSize)));
    return screenService.readCachedJson("list", extraParams);
  }
  
  /**
   * The extras must stay in the same order as in fetchCachedContent for cached content to be
   * found.
   */
  public JSONObject fetchContent(String contentId, String contentType, boolean useCache) {
    List extraParams = new ArrayList();
    extraParams.add(new BasicNameValuePair("id", contentId == null ? "" : contentId));
    extraParams.add(new BasicNameValuePair("type", contentType == null ? "" : contentType));
    return screenService.requestJson("readContent", extraParams, useCache, true);
  }
  
  public JSONObject fetchCachedContent(String contentId, String contentType) {
    List extraParams = new ArrayList();
    extraParams.add(new BasicNameValuePair("id", contentId == null ? "" : contentId));
    extraParams.add(new BasicNameValuePair("type", contentType == null ? "" : contentType));
    return screenService.readCachedJson("readContent", extraParams);
  }
  
  /**
   * Splits a comma-separated value; for example, "Folder,Document" is sent as "folder,document".
   */
  private void loadTypes(Screen context) {
    String typeString = context.getValue("types");
    if (typeString == null || typeString.equals("")) {
      types = new ArrayList();
      types.add("folder");
      types.add("document");
      types.add("discussion");
    }
    else {
      typeString = typeString.toLowerCase();
      types = StringUtils.split(typeString, ",", true);
    }
  }
  
  private String joinTypes() {
    return StringUtils.join(types, ',');
  }
}
