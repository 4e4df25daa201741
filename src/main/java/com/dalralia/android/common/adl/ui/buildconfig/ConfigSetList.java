/*
 * Keeps ConfigSets in two places: an array sorted by lowercased name and a map keyed by exact
 * name. createSet and removeSet update both together. addConfig sends a Spec to the set named by
 * its "configset" property and creates that set when needed. removeConfig drops the set once it is
 * empty.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Spec;

import java.util.HashMap;
import java.util.Map;

public class ConfigSetList {
    private ConfigSet[] sets;
    private Map setsByName;

    public ConfigSetList() {
        this.sets = new ConfigSet[0];
        this.setsByName = new HashMap();
    }

    public ConfigSet[] getSets() {
        return this.sets;
    }
    
    public ConfigSet getSet(String name) {
        return (ConfigSet) this.setsByName.get(name);
    }

    public int countConfigs() {
        int count = 0;
        for(int i = 0; i < this.sets.length; i++) {
            count += this.sets[i].getConfigs().length;
        }
        return count;
    }
    
    /**
     * Searches the sets in their sorted order and returns the first config whose name matches
     * exactly.
     */
    public Spec findConfig(String partno) {
        for(int i = 0; i < this.sets.length; i++) {
            Spec spec = this.sets[i].findConfig(partno);
            if(spec != null) {
                return spec;
            }
        }
        return null;
    }
    
    /**
     * A spec without "configset" gets its own name written there. It then forms its own set, and
     * removeConfig later finds that same set.
     */
    public void addConfig(Spec spec) {
        String name = spec.getProperty("configset");
        if(name == null) {
            name = spec.getName();
            spec.setProperty("configset", name);
        }
        ConfigSet set = this.getSet(name);
        if(set == null) {
            set = this.createSet(name);
        }
        set.insertConfig(spec);
    }
    
    public void removeConfig(Spec spec) {
        ConfigSet set = this.getSet(spec.getProperty("configset"));
        if(set != null) {
            set.removeConfig(spec);
            // A set is removed as soon as its last config goes, so no empty set stays in the list.
            if(set.getConfigs().length <= 0) {
                this.removeSet(set);
            }
        }
    }

    /**
     * Uses the same ordering rule as ConfigSet.insertConfig, so a set whose lowercased name equals
     * an existing one goes after it.
     */
    private ConfigSet createSet(String name) {
        ConfigSet set = new ConfigSet(name);
        ConfigSet[] sets = new ConfigSet[this.sets.length + 1];
        int j = 0;
        boolean inserted = false;
        String lowerName = name.toLowerCase();
        for(int i = 0; i < this.sets.length; i++) {
            if((!inserted) && lowerName.compareTo(this.sets[i].getName().toLowerCase()) < 0) {
                sets[j++] = set;
                inserted = true;
            }
            sets[j++] = this.sets[i];
        }
        if(!inserted) {
            sets[sets.length - 1] = set;
        }
        this.sets = sets;
        this.setsByName.put(name, set);
        return set;
    }
    
    private void removeSet(ConfigSet set) {
        // Called only with a set taken from the map, so exactly one entry matches by name and the
        // copy is one slot shorter.
        ConfigSet[] filtered = new ConfigSet[this.sets.length - 1];
        int j = 0;
        boolean found = false;
        for(int i = 0; i < this.sets.length; i++) {
            if((!found) && set.getName().equals(this.sets[i].getName())) {
                found = true;
            } else {
                filtered[j++] = this.sets[i];
            }
        }
        if(found) {
            this.sets = filtered;
            this.setsByName.remove(set.getName());
        }
    }

}
