package com.dalralia.android.common.adl.ui.datatable;

import android.util.Log;

import com.dalralia.android.common.adl.ValueStore;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.HttpRequests;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client component for web-based DataTable API.
 */
public class DataTableClient
{
	/**
	 * Session ids and row caches are static, so all clients that use the same schema id share
	 * them.
	 */
	private static final String TAG = DataTableClient.class.getName();

  // Session ids - one per schema
  private static final Map sessionIds = new HashMap();
  // Row cache - one per schema+table name
  private static final Map rowCache = new HashMap();

  private DataTableSchema schema;
  private ValueStore credentials;
  
  /**
   * Constructor that takes the DataTable Schema to be used.
   */
  public DataTableClient(DataTableSchema schema, ValueStore credentials)
  {
    this.schema = schema;
    this.credentials = credentials;
  }

  /**
   * Returns the DataTableSchema that was used to create this client.
   */
  public DataTableSchema getSchema()
  {
    return schema;
  }

  /**
   * Returns the current session id (if any)
   */
  public String getSessionId()
  {
    synchronized (sessionIds)
    {
      return (String)sessionIds.get(schema.getSchemaId());
    }
  }
  
  /**
   * Sets the current session id.
   */
  public void setSessionId(String sessionId)
  {
    synchronized (sessionIds)
    {
      sessionIds.put(schema.getSchemaId(), sessionId);
    }
  }
  
  /**
   * Logs in and gets a session id, or throws a DataTableException if unable to login. 
   */
  public void login() throws DataTableException
  {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("action", "login"));
    
    for (String name : schema.getAuth())
    {
      // First look in the prefs for credentials
      String value = AdlApp.getInstance().getPrefs().getValue(name, null);
      // If still not set, check the credentials given
      if (value == null) value = credentials.getValue(name);
      if (value == null)
      {
        // Prefs take priority over the screen's credentials; a missing value stops the login
        // before any request is sent.
        throw new DataTableException("AccessDenied", "Could not find value for credential " + name);
      }
      params.add(new BasicNameValuePair(name, value));
    }
    
    JSONObject response = postRequest(params);
    // Store the session id for subsequent requests
    try
    {
      setSessionId(response.getString("sessionid"));
    }
    catch (JSONException je)
    {
      throw new DataTableException("InternalError", "Login api did not return a sessionid");
    }
  }
  
  /**
   * Retrieves the collection of rows from the current schema identified by the tableName parameter.
   */
  public JSONObject listRows(String tableName) throws DataTableException
  {
    // A cache hit returns an object that holds only "rows", not the full server response.
    JSONArray rows = getCachedRows(schema.getSchemaId(), tableName);
    JSONObject results;
    if (rows != null)
    {
      try
      {
        results = new JSONObject();
        results.put("rows", rows);
      }
      catch (JSONException je)
      {
        throw new DataTableException(je);
      }
    }
    else
    {
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("table", tableName);
      results = invokeWithRetry("list", params);
      // Populate cache
      rows = results.optJSONArray("rows");
      // optJSONArray gives null when "rows" is missing, and that null is cached; later reads then
      // treat it as a miss.
      putCachedRows(schema.getSchemaId(), tableName, rows);
    }
    return results;
  }

  /**
   * Invokes the create api function of the current schema on the specified tableName.
   */
  public JSONObject createRow(String tableName, JSONObject row) throws DataTableException
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("table", tableName);
    params.put("row", row.toString());

    JSONObject results = invokeWithRetry("create", params);

    // Invalidate cache
    invalidateCache(schema.getSchemaId(), tableName);

    return results;
  }

  /**
   * Invokes the update api function of the current schema on the specified tableName.
   */
  public JSONObject updateRow(String tableName, JSONObject row) throws DataTableException
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("table", tableName);
    params.put("row", row.toString());
    
    JSONObject results =  invokeWithRetry("update", params);
    
    // Invalidate cache
    invalidateCache(schema.getSchemaId(), tableName);
    
    return results;
  }

  /**
   * Invokes the delete api function of the current schema on the specified tableName.
   */
  public JSONObject deleteRow(String tableName, JSONObject row) throws DataTableException
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("table", tableName);
    params.put("row", row.toString());

    JSONObject results = invokeWithRetry("delete", params);

    // Invalidate cache
    invalidateCache(schema.getSchemaId(), tableName);

    return results;
  }

  /**
   * Makes at most two attempts. Only SessionTimedOut clears the session and tries again with a
   * fresh login; any other error is thrown at once. If both attempts time out, the last timeout is
   * thrown.
   */
  public JSONObject invokeWithRetry(String actionName, Map<String, Object> params) throws DataTableException
  {
    DataTableException lastException = null;
    for (int retry = 0; retry < 2; retry++)
    {
      if (getSessionId() == null) login();
      List<NameValuePair> apiparams = new ArrayList<NameValuePair>();
      apiparams.add(new BasicNameValuePair("action", actionName));
      apiparams.add(new BasicNameValuePair("sessionid", getSessionId()));
      for (String key : params.keySet())
      {
        // Every parameter value must be a String, or this cast fails.
        apiparams.add(new BasicNameValuePair(key, (String)params.get(key)));
      }
      try
      {
        return postRequest(apiparams);
      }
      catch (DataTableException dte)
      {
        // Catch SessionTimedOut to retry
        if (dte.getCode().equals("SessionTimedOut"))
        {
          setSessionId(null);
          lastException = dte;
        }
        else throw dte;
      }
    }
    throw lastException;
  }

  /**
   * Resolve references in the fields of the table supplied.
   */
  public void resolveReferences(TableSchema table) throws DataTableException
  {
    try
    {
      for (FieldSchema field : table.getFields())
      {
        if (field.getListSource() != null)
        {
          // A list source can name several tables, separated by commas. Each row adds two entries
          // in turn: its id, then its name. For example, two rows give four items.
          StringTokenizer st = new StringTokenizer(field.getListSource(), ",");
          List<String> listValues = new ArrayList<String>();
          while (st.hasMoreTokens())
          {
            String refTableName = st.nextToken();
            TableSchema refTable = schema.findTable(refTableName);
            if (refTable != null)
            {
              JSONObject results = listRows(refTableName);
              // Gather the primary key + name into list
              JSONArray rows = results.getJSONArray("rows");
              for (int row = 0; row < rows.length(); row++)
              {
                JSONObject refRow = rows.getJSONObject(row);
                listValues.add(refRow.getString(refTable.getRowIdColumn()));
                listValues.add(refRow.getString(refTable.getRowNameColumn()));
              }
            }
            else Log.w(TAG, "Unknown table reference " + refTableName + " in field " + field.getName());
          }
          String[] listValuesArray = (String[])listValues.toArray(new String[listValues.size()]);
          field.setListItems(listValuesArray);
        }
      }
    }
    catch (JSONException je)
    {
      throw new DataTableException(je);
    }
  }

  /**
   * Invokes the api of the current schema and returns the result in a JSONObject.
   */
  private JSONObject postRequest(List<NameValuePair> params) throws DataTableException
  {
    try
    {
      StringBuffer sb = new StringBuffer();
      for (NameValuePair pair : params)
      {
        if (sb.length() > 0) sb.append(", ");
        // Only parameter names are logged, values may hold credentials or session ids
        sb.append(pair.getName());
      }

      Log.i(TAG, "DataTableClient.invokeApi: " + schema.getApi() + " " + sb);
      UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

      HttpPost post = new HttpPost(schema.getApi());
      post.setEntity(entity);
      HttpResponse response = HttpRequests.execute(post);
      // 401 maps to AccessDenied, any other status that isn't 200 maps to IOError, and a body
      // whose status isn't "success" becomes an exception built from its code and reason.
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
      {
        throw new DataTableException("AccessDenied", response.getStatusLine().getReasonPhrase());
      }
      else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
      {
        throw new DataTableException("IOError", response.getStatusLine().getReasonPhrase());
      }
      String content = EntityUtils.toString(response.getEntity());
      JSONObject object = new JSONObject(content);
      if (!object.getString("status").equalsIgnoreCase("success"))
      {
        throw new DataTableException(object);
      }
      return object;
    }
    catch (DataTableException dte) { throw dte; }
    catch (Exception e)
    {
      throw new DataTableException(e);
    }
  }

  /**
   * Clears all cached data from every instance of DataTableClient.
   */
  public static void clearCaches()
  {
    synchronized (sessionIds)
    {
      sessionIds.clear();
    }
    synchronized (rowCache)
    {
      rowCache.clear();
    }
  }

  /**
   * Invalidates a specific table's cache. For example, after saving changes to a Datatable,
   * invalidate the cache for that table so that the new data is refetched.
   */
  public static void invalidateCache(String schemaId, String tableName)
  {
    synchronized (rowCache)
    {
      // Keys have the form schemaId#tableName, the same as in getCachedRows and putCachedRows.
      rowCache.remove(schemaId + "#" + tableName);
    }
  }

  public static void evictExpired()
  {
    List<String> expired = new ArrayList<String>();
    String tout = AdlApp.getInstance().getAppletStore().getValue("datatablecachelifetime");
    // Default is 15 minutes, 900000 ms. A setting such as "5" gives 300000 ms, and a value that
    // cannot be parsed keeps the default.
    long cachelifetime = 1000L * 60L * 15L;
    if (tout != null)
    {
      // Lifetime is in minutes
      try
      {
        cachelifetime = Long.parseLong(tout) * 60L * 1000L;
      }
      catch (Exception e)
      {
      }
    }
    synchronized (rowCache)
    {
      long timeLimit = System.currentTimeMillis() - cachelifetime;
      for (Object keyObject : rowCache.entrySet())
      {
        Map.Entry entry = (Map.Entry)keyObject;
        String key = (String)entry.getKey();
        CacheEntry cacheEntry = (CacheEntry)entry.getValue();
        // Find entries that have been garbage collected or are older than the cache lifetime
        if (cacheEntry.getRowsRef().get() == null || cacheEntry.getTimestamp() < timeLimit)
        {
          // Keys are gathered first and removed afterwards, because removing entries while
          // iterating the map would throw ConcurrentModificationException.
          expired.add(key);
        }
      }
      for (String key : expired)
      {
        rowCache.remove(key);
      }
    }
  }

  private static JSONArray getCachedRows(String schemaId, String tableName)
  {
  	// Clean up periodically
    evictExpired();

    JSONArray rows = null;
    synchronized (rowCache)
    {
      CacheEntry entry = (CacheEntry)rowCache.get(schemaId + "#" + tableName);
      if (entry != null)
      {
        SoftReference rowsRef = entry.getRowsRef();
        if (rowsRef != null) rows = (JSONArray)rowsRef.get();
      }
    }
    return rows;
  }

  private static void putCachedRows(String schemaId, String tableName, JSONArray rows)
  {
    synchronized (rowCache)
    {
      rowCache.put(schemaId + "#" + tableName, new CacheEntry(rows));
    }
  }

}
