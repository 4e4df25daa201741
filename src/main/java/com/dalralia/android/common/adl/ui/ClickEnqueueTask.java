/*
 * Stores one click URL in the tracker's queue on a background thread, logging rather than throwing
 * any failure.
 */
package com.dalralia.android.common.adl.ui;

import android.util.Log;

class ClickEnqueueTask implements Runnable {

  final ClickTracker tracker;
  private final String clickData;

  ClickEnqueueTask(ClickTracker tracker, String clickData) {
    this.tracker = tracker;
    this.clickData = clickData;
  }

  @Override
  public void run() {
    try {
      tracker.queue.enqueue(clickData);
      // Runs only after the entry is stored, so a flush started here can find it.
      tracker.ensureFlushing();
    }
    catch (Exception e) {
      Log.w(ClickTracker.TAG, "Error enqueueing click", e);
    }
  }
}
