/*
 * Computes an external label for a configuration in the background and stores it with the config's
 * user data. It reads the plugin class name from the second field of the pipe-separated
 * CONFIG_CREATE_EXTERNAL property. It then loads the config's spec and the spec of its first top
 * item, and asks the plugin to build the label. Finally it writes the config XML under the key
 * "Spec-" plus the config name. The view is not updated afterwards.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.CommonException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** Creates an external id for a configuration through the configured plugin. */
class CreateExternalOperation extends ConfigOperation {
    public CreateExternalOperation(int scope, Spec spec) {
        super(scope, spec);
    }

    @Override
    public void runInBackground()
            throws CommonException, IOException, ParserConfigurationException, SAXException
    {
        // Find plugin using the property.
        String property = SpecRepository.getInstance().getConfig().getProperty("CONFIG_CREATE_EXTERNAL");
        if (property == null) {
            throw new IllegalStateException("Missing property CONFIG_CREATE_EXTERNAL");
        }
        // The regex [|] splits on a literal pipe, so "a|Cls|b" gives three parts and parts[1] is
        // "Cls".
        String[] parts = property.split("[|]");
        if (parts.length < 3) {
            throw new IllegalStateException("Property CONFIG_CREATE_EXTERNAL must have 3 arguments.");
        }
        String pluginClassName = parts[1];
        LabelFormatter plugin = (LabelFormatter) AdlApp.getInstance().newPluginInstance(pluginClassName, LabelFormatter.class);

        String specName = config.getProperty("spec");
        // A config without its own spec property falls back to the applet store's spec.
        if (specName == null) specName = AdlApp.getInstance().getAppletStore().getProperty("spec");
        Spec spec = SpecRepository.getInstance().loadSpec(specName);
        Item topItem = spec.getItem(((Item) config.getTopItems().get(0)).getId());
        
        // The top item's own spec, when set, supplies the top spec; otherwise the config's spec
        // serves as both.
        Spec topSpec = spec;
    	String topSpecName = topItem.getProperty("spec");
        if ( topSpecName != null ) {
        	topSpec = SpecRepository.getInstance().loadSpec(topSpecName);
        }
        
        // Calculate label
        String label = plugin.buildLabel(spec, topSpec, config);

        // Save configuration XML with external label
        config.setProperty("externalid", label);
        String xml = "<?xml version=\"1.0\"?>\n" + config.toString();

        Map userData = new HashMap();
        userData.put("Spec-" + config.getName(), xml);
        AdlApp.getInstance().setUserData(userData, false);
    }

    @Override
    public void applyToView(ConfigActions view) {
        // Nothing to update in the view.
    }
}
