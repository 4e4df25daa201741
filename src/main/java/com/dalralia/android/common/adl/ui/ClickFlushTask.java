/*
 * Sends queued click URLs with HTTP GET, one at a time in the order peek returns them, until the
 * queue is empty or a network error stops it. Nothing is sent unless MimeTypes.isConnected()
 * returns true. ClickTracker reads the done flag to decide whether to start a new flush thread.
 */
package com.dalralia.android.common.adl.ui;

import android.util.Log;

import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.MimeTypes;

import java.io.IOException;

import org.apache.http.util.EntityUtils;

class ClickFlushTask implements Runnable {
  
  /**
   * Set at the end of run whatever happened, including when nothing was sent or an exception was
   * caught.
   */
  private boolean done;
  final ClickTracker tracker;

  public ClickFlushTask(ClickTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void run() {
    if (MimeTypes.isConnected()) {
      try {
        for (;;) {
          String clickData = tracker.queue.peek();
          if (clickData == null) {
            break;
          }
          try {
            // The entry stays at the head until this request completes, so a crash mid-send leaves
            // it queued.
            EntityUtils.toString(HttpRequests.get(clickData));
            tracker.queue.poll();
          }
          catch (HttpStatusException e) {
            tracker.queue.poll(); // rejected by the server, drop it
            Log.w(ClickTracker.TAG, "registerClick failed", e);
          }
          catch (IOException e) { // keep it for a later attempt
            Log.w(ClickTracker.TAG, "registerClick failed", e);
            break;
          }
        }
      }
      catch (Exception e) {
        Log.w(ClickTracker.TAG, "Error dequeueing clicks", e);
      }
    }
    done = true;
  }

  public boolean isDone() {
    return done;
  }
}
