package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.config.SpecParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Container object for the different build configurations.
 */
public class BuildConfig {

    private Spec specRoot;
    private Spec sharedSpec;

    // The document containing the build configuration.
    private Spec configDocument;
    private Item topItem;
    private Item configTopItem;
    
    private BuildConfig() {
        
    }
    
    public static BuildConfig load(final String configContent, boolean reload)
        throws IOException, ParserConfigurationException, SAXException {
        BuildConfig result = new BuildConfig();

        if (result.loadSpecs(configContent, reload)) {
            result.writeDefaults();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns the spec named by the configuration or, failing that,
     * by the applet store.
     */
    public Spec getSpecRoot() {
        return specRoot;
    }

    public Spec getSharedSpec() {
        return sharedSpec;
    }

    public Spec getConfigDocument() {
        return configDocument;
    }

    public void replaceConfig(final Spec newConfig) {
        Item newConfigTopItem =
            (Item)newConfig.getTopItems().get(0);
        if ((newConfigTopItem == null) || (!newConfigTopItem.getId().equals(configTopItem.getId()))) {
            throw new IllegalArgumentException("New configation is incompatible with old configuration.");
        }

        this.configDocument = newConfig;
        this.configTopItem = newConfigTopItem;
    }

    public String toXmlString() {
        // Write the xml header followed by the configuration document.
        StringBuilder result = new StringBuilder();

        result.append("<?xml version=\"1.0\"?>\n");
        result.append(configDocument.toString());
        
        return result.toString();
    }

    // Parse an xml string into a Spec object, and store the
    // new configuration document.
    public void replaceConfigFromXml(final String xmlTree)
        throws IOException, ParserConfigurationException, SAXException {
        
        replaceConfig((Spec)SpecParser.parse(xmlTree));
    }

    public Item getTopItem() {
        return topItem;
    }

    public Item getConfigTopItem() {
        return configTopItem;
    }

    private boolean loadSpecs(final String configInput, final boolean reload)
        throws IOException, ParserConfigurationException, SAXException {

        boolean result = true;

        if (reload) {
            SpecRepository.getInstance().ensureLoaded();
        }

        configDocument = (Spec)SpecParser.parse(configInput);
        configTopItem = (Item)configDocument.getTopItems().get(0);
        
        String specName = configDocument.getProperty("spec");
        if (specName == null) {
            AdlApp app = AdlApp.getInstance();
            specName = app.getAppletStore().getProperty("spec");
        }
        if (reload) {
            this.specRoot = SpecRepository.getInstance().loadSpec(specName);
        } else {
            this.specRoot = SpecRepository.getInstance().getCachedSpec(specName);
        }

        if (this.specRoot == null) {
            result = false;
        } else {
            // Find the spec item matching the configuration's top item.
            topItem = this.specRoot.getItem(configTopItem.getId());
            if (topItem == null) {
                throw new IllegalArgumentException("Configuration's top item '" + configTopItem.getId() + "'" +
                                                   "does not have a matching item in the spec.");
            }
            
            String s = topItem.getProperty("spec");
            if (s != null) {
                // The top item refers to a spec of its own.
                if (reload) {
                    this.sharedSpec = SpecRepository.getInstance().loadSpec(s);
                } else {
                    this.sharedSpec = SpecRepository.getInstance().getCachedSpec(s);
                }
                if (this.sharedSpec == null) {
                    return false;
                }
                topItem = this.sharedSpec.getItem(configTopItem.getId());
            } else {
                this.sharedSpec = this.specRoot;
            }
        }

        return result;
    }
    
    private void writeDefaults() {

        // Establish default settings.

        if (configDocument.getProperty("configset") == null) {
            configDocument.setProperty("configset", configDocument.getName());
        }
        if (configDocument.getProperty("quantity") == null) {
            configDocument.setProperty("quantity", "1");
        }

        ConfigHelper.mergeConfig(this.sharedSpec, configDocument);
        ConfigHelper.applyQuantities(this.specRoot, this.sharedSpec, configTopItem);
    }
}
