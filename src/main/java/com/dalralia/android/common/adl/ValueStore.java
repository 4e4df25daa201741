/*
 * Named string values that can be read and written; Screen keeps them in a map.
 */
package com.dalralia.android.common.adl;

public interface ValueStore {

    public abstract String getValue(String name);

    public abstract void setValue(String name, String value);

}
