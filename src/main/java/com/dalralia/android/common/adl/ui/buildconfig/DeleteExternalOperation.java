package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.CommonException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** Deletes the external id of a configuration through the configured plugin. */
class DeleteExternalOperation extends ConfigOperation {
    public DeleteExternalOperation(int scope, Spec spec) {
        super(scope, spec);
    }

    @Override
    public void runInBackground()
            throws CommonException, IOException, ParserConfigurationException, SAXException
    {
        // Find plugin using the property.
        String property = SpecRepository.getInstance().getConfig().getProperty("CONFIG_DELETE_EXTERNAL");
        if (property == null) {
            throw new IllegalStateException("Missing property CONFIG_DELETE_EXTERNAL");
        }
        // Same format as CONFIG_CREATE_EXTERNAL: a pipe-separated value with the plugin class name
        // in field 2.
        String[] parts = property.split("[|]");
        if (parts.length < 3) {
            throw new IllegalStateException("Property CONFIG_DELETE_EXTERNAL must have 3 arguments.");
        }
        String pluginClassName = parts[1];
        ItemMatcher plugin = (ItemMatcher) AdlApp.getInstance().newPluginInstance(pluginClassName, ItemMatcher.class);
        if (plugin == null) {
            throw new IllegalStateException("Plugin not found: " + pluginClassName);
        }

        // Get external id attached to the config, or skip if none is present
        String externalId = config.getProperty("externalid");
        // No external id means nothing to delete. The config is left unchanged and not saved.
        if (externalId == null || externalId.equals("")) {
            return;
        }

        // Find the spec name of the config
        String specName = config.getProperty("spec");
        if (specName == null) specName = AdlApp.getInstance().getAppletStore().getProperty("spec");
        
        // On success, clear the external id.
        if ( plugin.matchesItem(SpecRepository.getInstance().loadSpec(specName), externalId) ) {
	        config.setProperty("externalid", "");
	
	        // Save config back to UserData
	        String xml = "<?xml version=\"1.0\"?>\n" + config.toString();
	
	        Map userData = new HashMap();
	        userData.put("Spec-" + config.getName(), xml);
	        AdlApp.getInstance().setUserData(userData, false);
        }
    }

    @Override
    public void applyToView(ConfigActions view) {
        // Nothing to update in the view.
    }
}
