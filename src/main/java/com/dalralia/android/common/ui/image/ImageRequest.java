/*
 * Tracks one load slot: an operation on a weakly held target, the URI and options now wanted, a
 * status, and a stamp that grows each time the slot becomes pending. A result is tied to the stamp
 * it was started with, and isCurrent accepts it only while that stamp is still the latest and the
 * target is alive. That is how late results are dropped.
 */
package com.dalralia.android.common.ui.image;

import java.lang.ref.WeakReference;

public class ImageRequest {

    private LoadOperation operation;
    private WeakReference target;
    private RequestStatus status;
    private long pendingTimestamp;
    private String uri;
    private ImageOptions options;

    public ImageRequest(final LoadOperation operation, final Object target) {
        this.operation = operation;
        // Held weakly so queued requests don't keep views alive. Once it is collected, the loader
        // prunes the request.
        this.target = new WeakReference(target);
        this.status = RequestStatus.UNINITAILIZED;
    }

    public LoadOperation getOperation() {
        return operation;
    }

    public Object getTarget() {
        return target.get();
    }

    public boolean matchesTarget(final LoadOperation operation, final Object target) {
        // Targets are compared by identity, not equals.
        return (this.operation == operation) && (this.target.get() == target);
    }

    public boolean matchesRequest(final String uri, final ImageOptions options) {
        // A request with no URI yet never matches, so a new request always gets its URI set.
        return (this.uri != null)
        && this.uri.equals(uri)
        && (((this.options == null) && (options == null)) || ((this.options != null) && this.options
                .equals(options)));
    }

    public String getUri() {
        return uri;
    }

    public ImageOptions getOptions() {
        return options;
    }

    public void setRequest(final String uri, final ImageOptions options) {
        this.uri = uri;
        this.options = options;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public void setStatus(final RequestStatus status) {
        // Only PENDING bumps the stamp. LOADING, LOADED and the failures keep it, so a worker's
        // stamp stays valid through its own load.
        if (status == RequestStatus.PENDING) {
            this.pendingTimestamp++;
        }
        this.status = status;
    }

    public long getPendingTimestamp() {
        return pendingTimestamp;
    }

    public boolean isCurrent(final long timestamp) {
        // Fails once the target is cleared or collected, or once a newer PENDING has bumped the
        // stamp.
        return (target.get() != null) && (timestamp == pendingTimestamp);
    }

    public void clearTarget() {
        target.clear();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("operation=").append(operation);
        builder.append(", targetRef=").append(target);
        builder.append(", uri=").append(uri);
        builder.append(", op=").append(options);
        builder.append(", status=").append(status);
        builder.append(", pendingTimestamp=").append(pendingTimestamp);
        builder.append("}");
        return builder.toString();
    }

}
