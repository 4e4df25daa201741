/*
 * Named group of Spec configs kept in an array sorted by lowercased name. insertConfig and
 * removeConfig each build a new array and swap it in, so an array already returned by getConfigs
 * is not changed.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Spec;

import java.util.ArrayList;
import java.util.List;

public class ConfigSet {
    private String name;
    private Spec[] configs;
    
    public ConfigSet(String name) {
        this.name = name;
        this.configs = new Spec[0];
    }

    public String getName() {
        return this.name;
    }

    public Spec[] getConfigs() {
        return this.configs;
    }

    /**
     * Matches the exact, case-sensitive name and returns the first match, or null when none
     * matches.
     */
    public Spec findConfig(String partno) {
        for(int i = 0; i < this.configs.length; i++) {
            if(partno.equals(this.configs[i].getName())) {
                return this.configs[i];
            }
        }
        return null;
    }
    
    /**
     * Inserts before the first config whose lowercased name is greater, so equal names go after
     * the existing ones: inserting "b" into [a, B, c] gives [a, B, b, c].
     */
    public void insertConfig(Spec spec) {
        Spec[] configs = new Spec[this.configs.length + 1];
        int j = 0;
        boolean inserted = false;
        String name = spec.getName().toLowerCase();
        for(int i = 0; i < this.configs.length; i++) {
            if((!inserted) && name.compareTo(this.configs[i].getName().toLowerCase()) < 0) {
                configs[j++] = spec;
                inserted = true;
            }
            configs[j++] = this.configs[i];
        }
        if(!inserted) {
            configs[configs.length - 1] = spec;
        }
        this.configs = configs;
    }
    
    /**
     * Removes only the first config with exactly the same name. If none matches, the array is left
     * unchanged.
     */
    public void removeConfig(Spec spec) {
        List filtered = new ArrayList();
        boolean found = false;
        for(int i = 0; i < this.configs.length; i++) {
            if((!found) && spec.getName().equals(this.configs[i].getName())) {
                found = true;
            } else {
                filtered.add(this.configs[i]);
            }
        }
        if(found) {
            this.configs = (Spec[]) filtered.toArray(new Spec[filtered.size()]);
        }
    }
}
