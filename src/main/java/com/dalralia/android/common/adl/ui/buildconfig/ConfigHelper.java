/*
 * Static helpers for specs and configs: parse a rectangle string, total up power through nested
 * items, build a ConfigSetList from "Spec-" properties, bring a saved config up to date with a
 * spec, and fix container quantities from a compatible spec. The methods come in pairs that call
 * each other to walk the tree of items and containers: itemPower with sumPartPower, and mergeItem
 * with mergePart, which mergeConfig starts. The only shared state is the log tag.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.graphics.Rect;
import android.util.Log;

import com.dalralia.android.common.config.ConfigCopier;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.config.SpecParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ConfigHelper {
    private static final String tag = ConfigHelper.class.toString();

    /**
     * Parses comma-separated integers. Four or more values are left, top, width, height, so
     * "10,20,30,40" gives Rect(10,20,40,60). Exactly two values are width and height at the
     * origin, so "5,6" gives Rect(0,0,5,6). Any other count returns null, and a token that fails
     * to parse counts as 0.
     */
    static public Rect parseRect(String string) {
        if(string == null) {
            return null;
        }
        String[] tokens = string.split(",");
        int[] dims = new int[tokens.length];
        for(int j = 0; j < dims.length; j++) {
            try {
                dims[j] = Integer.parseInt(tokens[j].trim());
            } catch(NumberFormatException e) {
                dims[j] = 0;
            }
        }
        if(dims.length >= 4) {
            return new Rect(dims[0], dims[1], dims[0] + dims[2], dims[1] + dims[3]);
        } else if(dims.length == 2) {
            return new Rect(0, 0, dims[0], dims[1]);
        } 
        return null;
    }

    /**
     * Adds each item's power times its quantity, and goes through itemPower into nested
     * containers. An empty container gives 0.0.
     */
    static public double sumPartPower(Spec spec, Container part) {
        double power = 0.0;
        Iterator itor = part.getItems().iterator();
        while(itor.hasNext()) {
            Item item = (Item) itor.next();
            power += itemPower(spec, item) * item.getQuantity();
        }
        return power;
    }
    
    /**
     * Power is read from the spec's definition of the item, found by id, so the id must exist in
     * the spec. A missing "power" adds 0, and an unparsable one adds 0 after a warning. Quantity
     * is not applied here; the caller multiplies. Example: power 2.0 with a container of 3 items
     * at 1.5 gives 2.0 + 4.5 = 6.5, and in a parent at quantity 2 that item adds 13.0.
     */
    static public double itemPower(Spec spec, Item item) {
        String power = spec.getItem(item.getId()).getProperty("power");
        double totalPower = 0.0;
        if(power != null) {
            try {
                totalPower += Double.parseDouble(power);
            } catch(NumberFormatException e) {
                Log.w(ConfigHelper.tag,
                        "Power value \"" + power + "\" is not a valid floating-point number.");
            }
        }
        
        // Add the power of every item held in this item's containers.
        Iterator itor = item.getContainers().iterator();
        while(itor.hasNext()) {
            Container container = (Container) itor.next();
            totalPower += ConfigHelper.sumPartPower(spec, container);
        }
        return totalPower;
    }
    
    /**
     * Reads only entries whose key starts with "Spec-", and the casts require String keys and
     * values. A value starting with "%3C", the URL encoding of '<', is URL-decoded before parsing.
     * A spec that fails to parse is logged and skipped, so one bad entry does not stop the others.
     */
    static public ConfigSetList parseSpecs(Spec compatibleSpec, Map props) {
        ConfigSetList configSets = new ConfigSetList();
        Iterator itor = props.entrySet().iterator();
        while(itor.hasNext()) {
            Map.Entry entry = (Map.Entry) itor.next();
            String key = (String) entry.getKey();
            if(key.startsWith("Spec-")) {
                String value = (String) entry.getValue();
                if(value.startsWith("%3C")) {
                    value = URLDecoder.decode(value);
                }
                try {
                    Spec spec = (Spec) SpecParser.parse(value);
                    // With a null compatibleSpec every parsed spec is kept. Otherwise each top
                    // item of the parsed spec must appear in compatibleSpec by id with an equal
                    // name.
                    if(compatibleSpec == null || ConfigHelper.isCompatible(compatibleSpec, spec)) {
                        configSets.addConfig(spec);
                    }
                }  catch (Exception e) {
                    Log.w(ConfigHelper.tag, "Unable to parse spec named " + key + ": " + e.toString());
                }
            }
        }
        return configSets;
    }

    /**
     * Brings the items of a configuration up to date with a spec. Items the spec doesn't know
     * are dropped; the others take the spec's names, containers and SKUs.
     * @param spec Contains the potential components
     * @param config Contains user settings
     */
    static public void mergeConfig(Spec spec, Spec config) {
        // Items kept from the config are gathered in a separate list, then the config is cleared
        // and they are added back in their original order. Items whose id the spec lacks are
        // dropped.
        List list = new ArrayList();
        Iterator itor = config.getItems().iterator();
        while(itor.hasNext()) {
            Item item = (Item) itor.next();
            Item copy = spec.getItem(item.getId());
            if(copy != null) {
                ConfigHelper.mergeItem(spec, copy, item);
                list.add(item);
            }
        }
        config.clearItems();
        itor = list.iterator();
        while(itor.hasNext()) {
            Item item = (Item) itor.next();
            config.addItem(item);
        } // while
    }

    /**
     * Rebuilds the item's containers in the order of the spec item's containers. A container with
     * a matching id is kept and takes the spec's name, a missing one is copied from the spec, and
     * a container the spec item lacks is dropped. Every kept or copied container's contents are
     * then merged through mergePart.
     */
    static private void mergeItem(Spec spec, Item copy, Item item) {
        List containers = new ArrayList();
        Iterator itor = copy.getContainers().iterator();
        while(itor.hasNext()) {
            Container copyPart = (Container) itor.next();
            Container part = item.getContainer(copyPart.getId());
            if(part == null) {
                part = ConfigCopier.copyContainer(copyPart);
            } else {
                part.setName(copyPart.getName());
            }
            ConfigHelper.mergePart(spec, copyPart, part);
            containers.add(part);
        }

        item.clearContainers();
        itor = containers.iterator();
        while(itor.hasNext()) {
            Container part = (Container) itor.next();
            item.addContainer(part);
        }
        
        // The name is always replaced. The sku is replaced only when the spec has one, and
        // quantity gets "1" only when it is absent, so the user's count survives.
        item.setName(copy.getName());
        String sku = copy.getProperty("sku");
        if(sku != null) {
            item.setProperty("sku", sku);
        }
        if(item.getProperty("quantity") == null) {
            item.setProperty("quantity", "1");
        }
    }

    /**
     * Drops items whose id the spec doesn't know and merges the rest recursively through
     * mergeItem, keeping their order, then takes the spec container's name.
     */
    static private void mergePart(Spec spec, Container copyPart, Container part) {
        List newItems = new ArrayList();
        Iterator itor = part.getItems().iterator();
        while(itor.hasNext()) {
            Item item = (Item) itor.next();
            Item copy = spec.getItem(item.getId());
            if(copy != null) {
                ConfigHelper.mergeItem(spec, copy, item);
                newItems.add(item);
            }
        }
        part.clearItems();
        itor = newItems.iterator();
        while(itor.hasNext()) {
            Item item = (Item) itor.next();
            part.addItem(item);
        }
        part.setName(copyPart.getName());
    }

    /**
     * For each container of the item, looks up the container with the same id on the compatible
     * spec's item with the same id; both lookups must succeed.
     */
    static public void applyQuantities(Spec spec, Spec compatibleSpec, Item item) {
        Item overlay = compatibleSpec.getItem(item.getId());

        Iterator itor = item.getContainers().iterator();
        while(itor.hasNext()) {
            Container container = (Container) itor.next();
            Container overlayContainer = overlay.getContainer(container.getId());
            // The automatic container is the one whose name equals the spec property
            // CONTAINER_AUTO_ADD, or "Transceiver" when that property is unset. Its contents are
            // always thrown away and rebuilt.
            if(overlayContainer.getName().equals(
                    spec.getPropertyOrDefault("CONTAINER_AUTO_ADD", "Transceiver"))) {
                // this is the container that is filled automatically
                container.clearItems();
                // It is refilled only when both min and max are positive. It gets one copy of the
                // first compatible item, e.g. max 4 gives quantity "4". When max is 1 the copy
                // keeps its own quantity.
                if(overlayContainer.getMinItems() > 0 && overlayContainer.getMaxItems() > 0) {
                    List compatibleItems = compatibleSpec.getItemsMatchingTags(overlayContainer.getRequires());
                    if(compatibleItems.size() > 0) {
                        Item first = (Item) compatibleItems.get(0);
                        Item copy = ConfigCopier.copyItem(first);
                        if(overlayContainer.getMaxItems() > 1) {
                            copy.setProperty("quantity", "" + overlayContainer.getMaxItems());
                        }
                        container.addItem(copy);
                    }
                }
                // The automatic container skips the fixed-count rule below.
                continue;
            }
            // When min equals max and is positive and exactly one item matches the requirements,
            // the container must hold exactly max of it. Example: min = max = 4 sets quantity "4"
            // on the first item if its id matches, and otherwise replaces the contents with a copy
            // at quantity 4. With zero or several matches the container is left as it is.
            if(overlayContainer.getMinItems() > 0 && 
                    overlayContainer.getMinItems() == overlayContainer.getMaxItems()) {
                List items = compatibleSpec.getItemsMatchingTags(overlayContainer.getRequires());
                if(items.size() == 1) {
                    Item compatibleItem = (Item) items.get(0);
                    if(container.getItems().size() > 0 && 
                            container.getFirstItem().getId().equals(compatibleItem.getId())) {
                        container.getFirstItem().setProperty("quantity", 
                                "" + overlayContainer.getMaxItems());
                    } else {
                        // Replace the contents with a copy of the only compatible item.
                        Item copy = ConfigCopier.copyItem(compatibleItem);
                        copy.setProperty("quantity", "" + overlayContainer.getMaxItems());
                        container.clearItems();
                        container.addItem(copy);
                    }
                }
            }
        }
    }
    
    /**
     * True if any top-level item has a non-empty "spec" property, and false for a config with no
     * top items.
     */
    static public boolean hasSpec(Spec config) {
        Iterator itor = config.getTopItems().iterator();
        while(itor.hasNext()) {
            Item item = (Item) itor.next();
            String spec = item.getProperty("spec");
            if(spec != null && !spec.equals("")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Each top item of the second argument must exist in the first by id with an equal name, so a
     * spec with no top items is compatible with anything. parseSpecs passes the parsed spec
     * second.
     */
    static private boolean isCompatible(Spec config, Spec compatibleSpec) {
        Iterator itor = compatibleSpec.getTopItems().iterator();
        while(itor.hasNext()) {
            Item compatibleItem = (Item) itor.next();
            Item item = config.getItem(compatibleItem.getId());
            if(item == null || !item.getName().equals(compatibleItem.getName())) {
                return false;
            }
        }
        return true;
    }
}
