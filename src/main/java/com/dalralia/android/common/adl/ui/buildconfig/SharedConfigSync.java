package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Spec;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

/**
 * Loads and saves shared configurations in the app's properties.
 *
 */
public class SharedConfigSync {
  private static final String TAG = SharedConfigSync.class.getName();

  private Spec config;
  private ConfigSetList currentConfig;

  public SharedConfigSync(Spec config) {
    this.config = config;
    this.currentConfig = new ConfigSetList();
  }

  /**
   * Updates the properties from the server.
   */
  public void refresh() {
    reloadProperties();
  }

  /**
   * Gets the last fetched configuration.  If refresh() is not used, this list may be stale.
   */
  public ConfigSetList getCurrentConfig() {
    return currentConfig;
  }

  /**
   * Saves the provided configuration to the app properties.
   */
  public void saveConfig(Spec config) {
    // Properties are fetched fresh from the server before saving, so that entries changed
    // elsewhere are kept when the full set is posted back.
    Map properties = fetchProperties();
    currentConfig = ConfigHelper.parseSpecs(this.config, properties);
    pushProperties(properties, config, false);
  }

  /**
   * Removes the provided configuration from the app properties.
   */
  public void saveConfigWithoutSpec(Spec config) {
    Map properties = fetchProperties();
    currentConfig = ConfigHelper.parseSpecs(this.config, properties);
    pushProperties(properties, config, true);
  }

  /**
   * Retrieves the properties from the server and updates the config for the class accordingly.
   */
  public void reloadProperties() {
    Map properties = fetchProperties();
    currentConfig = ConfigHelper.parseSpecs(this.config, properties);
  }

  /**
   * Fetches the newest properties from the server.
   */
  @SneakyThrows
  private Map fetchProperties() {
    Map properties;
    String fmaccount = AdlApp.getInstance().getAccount().getProperty("fmaccount");
    String fmapp = AdlApp.getInstance().getAccount().getProperty("fmapp");
    if (fmaccount != null && fmapp != null) {
      String uri = URLEncoder.encode(fmaccount) + "/campaigns/" + URLEncoder.encode(fmapp);

      Log.i(TAG, "Loading shared configurations");
      InputStream is = AdlApp.getInstance().httpGet(uri, null).getContent();
      try {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser= factory.newSAXParser();
        PropertiesXmlHandler xmlHandler = new PropertiesXmlHandler();
        parser.parse(is, xmlHandler);
        Log.i(TAG, "Load done");
        properties = xmlHandler.getProperties();
      } catch (IOException e) {
        Log.e(TAG, "Error loading shared configurations", e);
        throw e;
      } catch (SAXException e) {
        Log.e(TAG, "Error loading shared configurations", e);
        throw e;
      } catch (ParserConfigurationException e) {
        Log.e(TAG, "Error loading shared configurations", e);
        throw e;
      } finally {
        try {
          // Close failures are ignored so that they cannot hide the result or the original
          // exception.
          is.close();
        } catch (IOException ex) {
        }
      }
    } else {
      properties = new HashMap();
    }
    return properties;
  }

  /**
   * Pushes the currently loaded properties, with the given config saved into them or removed
   * from them, back to the server.
   *
   * @param properties    The properties to push.
   * @param config        The config to save into the properties.
   * @param validateConfig  Whether to leave the config out, removing it from the properties.
   */
  private void pushProperties(Map properties, Spec config, boolean validateConfig) {
    List properties_change = new ArrayList();
    String config_key = "Spec-" + config.getName();

    for (Object key : properties.keySet()) {
      // The existing entry for this config is always skipped, so a save replaces it rather than
      // adding a duplicate.
      if (!((String) key).equals(config_key)) {
        properties_change.add(new BasicNameValuePair("property",
                (String) key + ":" +(String) properties.get(key)));
      }
    }
    if (!validateConfig) {
      String config_str = "<?xml version=\"1.0\"?>\n" + config.toString();
      properties_change.add(new BasicNameValuePair("property",
              config_key + ":" + config_str));
    }

    String fmaccount = AdlApp.getInstance().getAccount().getProperty("fmaccount");
    String fmapp = AdlApp.getInstance().getAccount().getProperty("fmapp");
    if (fmaccount == null || fmapp == null) {
      throw new IllegalArgumentException("Unable to save app properties.");
    }

    // The server is told to delete any property that is missing from this post, which is why every
    // other property has to be resent.
    properties_change.add(new BasicNameValuePair("deleteMissingProps", "1"));
    Log.i(TAG, "Saving shared configurations");
    String uri = URLEncoder.encode(fmaccount) + "/campaigns/" + URLEncoder.encode(fmapp);
    AdlApp.getInstance().httpPost(uri, properties_change);
    // The local list is updated only after the post returns, so a failed post leaves it unchanged.
    currentConfig.removeConfig(config);
    if (!validateConfig) {
      currentConfig.addConfig(config);
    }
    Log.i(TAG, "Save done");
  }
}
