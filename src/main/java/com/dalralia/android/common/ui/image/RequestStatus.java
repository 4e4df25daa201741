/*
 * Request lifecycle: created, queued, in flight, shown, or failed two ways.
 */
package com.dalralia.android.common.ui.image;

public enum RequestStatus {

    UNINITAILIZED, PENDING, LOADING, LOADED, FAILED_BROKEN, FAILED_MISSING;

}
