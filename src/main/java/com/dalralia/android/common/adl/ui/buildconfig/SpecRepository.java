/*
 * Keeps one shared SpecRepository that loads specs by name, caches them, and holds the spec named
 * by the applet store together with a SharedConfigSync built from it. Specs whose name starts with
 * http: or https: come through the ResponseCache registered by init; other names are fetched for
 * the account. Parsed specs are held through soft references, so the garbage collector may drop
 * them and getCachedSpec then returns null until loadSpec reads them again. ensureLoaded reloads
 * the main spec when the store names a different one, and rebuilds the graph after every reload.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.util.Log;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.config.SpecParser;
import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.RemoteItem;
import com.dalralia.android.common.util.ResponseCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Cache for specifications.
 */
public class SpecRepository {

    /**
     * Created lazily by getInstance; reset clears it so the next call starts with an empty cache.
     */
    private static SpecRepository instance;

    private static final String TAG = SpecRepository.class.getName();
    
    private String specName;
    private Spec config;
    private SharedConfigSync graph;

    private Map specCache = new HashMap();

    /**
     * Registers the cache used for specs fetched by URL.
     */
    public static void init(Context context) {
        // Must run before loadSpec reads a URL spec, since that path looks this cache up by the
        // name buildConfigs.
        FileCache.register(new ResponseCache("buildConfigs", context.getCacheDir(),
                                             -1L, -1L, context, -1L));
    }

    public static SpecRepository getInstance() {
        if (SpecRepository.instance == null) {
            SpecRepository.instance = new SpecRepository();
        }

        return SpecRepository.instance;
    }

    public static void reset() {
        instance = null;
    }
    
    public Spec getConfig() {
        return config;
    }

    public SharedConfigSync getGraph() {
        return graph;
    }

    public boolean needsReload() {
        String nextSpecName = AdlApp.getInstance().getAppletStore().getProperty("spec");

        // True when no spec is loaded, when the store names a spec other than the loaded one, or
        // when no graph exists; a null name from the store never forces a reload by itself.
        return (config == null)
            || ((nextSpecName != null) && ((specName == null) || !nextSpecName.equals(specName)))
            || (graph == null);
    }

    
    /**
     * Loads config version and graph or does nothing if already loaded.
     */
    public void ensureLoaded()
        throws IOException, ParserConfigurationException, SAXException {
        String nextSpecName = AdlApp.getInstance().getAppletStore().getProperty("spec");

        if ((config == null)
            || ((nextSpecName != null) && ((specName == null) || !nextSpecName.equals(specName)))) {
            config = loadSpec(nextSpecName);
            specName = nextSpecName;
            // Dropping the graph here makes the next block rebuild it from the new spec.
            graph = null;
        }

        // The graph is built and refreshed only when missing, so repeated calls after a load do
        // nothing.
        if (graph == null) {
            graph = new SharedConfigSync(getConfig());
            graph.refresh();
        }
    }

    public Spec getCachedSpec(final String specName) {
        // A missing entry and a collected reference both yield null.
        SoftReference specRef = (SoftReference)specCache.get(specName);
        Spec result = null;

        if (specRef != null) {
            result = (Spec)specRef.get();
        }

        return result;
    }

    public Spec loadSpec(final String specName)
        throws IOException, ParserConfigurationException, SAXException {
        Spec spec = getCachedSpec(specName);

        if (spec == null) {
            Log.i(TAG, "Reading spec: " + specName);

            byte[] specBytes;

            // The prefix test ignores case, so HTTPS: also counts as a URL.
            if (specName.toLowerCase().startsWith("http:")
                || specName.toLowerCase().startsWith("https:")) {
                ResponseCache cache =
                    (ResponseCache)FileCache.getCache("buildConfigs");
                specBytes = cache.get(specName);
            } else {
                // Fetch the desired spec from the account
                final String accountName = AdlApp.getInstance().getAccount().getProperty("fmaccount");

                // The fetched text is turned into UTF-8 bytes so both sources feed the parser the
                // same way.
                specBytes = RemoteItem.fetch(accountName, specName).getText().getBytes("UTF-8");
            }

            // Parse the spec.
            try {
                // Only parsing and caching sit in the try; a spec is cached only after it parses,
                // and each parse failure is logged and rethrown unchanged.
                spec = (Spec)SpecParser.parse(new ByteArrayInputStream(specBytes));
                specCache.put(specName, new SoftReference(spec));

                Log.i(TAG, "Done reading spec: " + specName);
            } catch (IOException e) {
                Log.e(TAG, "Error reading spec: " + specName, e);
                throw e;
            } catch (SAXException e) {
                Log.e(TAG, "Error reading spec: " + specName, e);
                throw e;
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "Error reading spec: " + specName, e);
                throw e;
            }
        }
        
        return spec;
    }
}
