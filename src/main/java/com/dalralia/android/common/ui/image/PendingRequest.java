package com.dalralia.android.common.ui.image;

/**
 * Queued request paired with the stamp that is passed on to processRequest.
 */
final class PendingRequest {
    
    ImageRequest target;
    
    long stamp;

}
