/*
 * Parses a serialized batch of quote configurations and pre-loads every spec they refer to, then
 * hands both to QuoteConfigActivity. runInBackground fills the two fields that deliverResult
 * reads, so delivery depends on that step having run first. When an error was recorded,
 * deliverResult shows its message instead of the quote.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.config.SpecParser;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class QuoteConfigLoader extends AdlTask {
    private String serializedConfigs;
    private List configs;
    private Map specConfigs;

    public QuoteConfigLoader(String serializedConfigs) {
        this.serializedConfigs = serializedConfigs;
    }

    @Override
    public void runInBackground() throws IOException, ParserConfigurationException, SAXException {
        // Ensured first so the loadSpec calls below can run.
        SpecRepository.getInstance().ensureLoaded();
        
        configs = new ArrayList();
        // Each chunk between separator lines is parsed on its own, keeping input order.
        List serializedList = StringUtils.split(serializedConfigs, "\n!*!*!*!\n", true);
        for (Iterator i = serializedList.iterator(); i.hasNext(); ) {
            String s = (String) i.next();
            Spec c = (Spec) SpecParser.parse(s);
            configs.add(c);
        }
        
        specConfigs = new HashMap();
        for (Iterator i = configs.iterator(); i.hasNext(); ) {
        	Spec quoteSpec = (Spec) i.next();
            String specId = quoteSpec.getProperty("spec");
            // A config without its own spec property falls back to the app-wide default spec id.
            if (specId == null) {
                specId = AdlApp.getInstance().getAppletStore().getProperty("spec");
            }
            // Specs are cached by id, so configs that share a spec load it only once.
            Spec spec = (Spec) specConfigs.get(specId);
            if (spec == null) {
                spec = SpecRepository.getInstance().loadSpec(specId);
                specConfigs.put(specId, spec);
            }
            
            // Only the first top item is examined. If the spec defines that item with its own spec
            // property, that child spec is loaded too, so QuoteSummary can later find it in the
            // same map.
            String itemId = ((Item) quoteSpec.getTopItems().get(0)).getId();
            Item item = spec.getItem(itemId);
            String childSpecId = item != null ? item.getProperty("spec") : null;
            if (childSpecId != null) {
                Spec childSpec = (Spec) specConfigs.get(childSpecId);
                if (childSpec == null) {
                    childSpec = SpecRepository.getInstance().loadSpec(childSpecId);
                    specConfigs.put(childSpecId, childSpec);
                }
            }
        }
    }
    
    @Override
    public void deliverResult(Activity a) {
        QuoteConfigActivity activity = (QuoteConfigActivity) a;
        if (getError() == null) {
            activity.showContent();
            activity.showQuote(specConfigs, configs);
        }
        else {
            activity.showError(ErrorMessages.getMessage(getError()));
        }
    }
}
