/*
 * Pairs a row array, held through a soft reference so the garbage collector may reclaim it, with
 * the creation time in milliseconds.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.lang.ref.SoftReference;

import org.json.JSONArray;

class CacheEntry
{
  private SoftReference rowsRef;
  private long timestamp;
  
  public CacheEntry(JSONArray rows)
  {
    this.rowsRef = new SoftReference(rows);
    this.timestamp = System.currentTimeMillis();
  }
  
  public SoftReference getRowsRef()
  {
    return rowsRef;
  }

  public long getTimestamp()
  {
    return timestamp;
  }
}
