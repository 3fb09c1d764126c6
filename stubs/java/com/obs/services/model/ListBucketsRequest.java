// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): bucket listing request.
package com.obs.services.model;

/**
 * Asks for all buckets; with {@code queryLocation} each bucket's region is filled in.
 */
public class ListBucketsRequest {
    private boolean queryLocation;

    public boolean isQueryLocation() {
        return queryLocation;
    }

    public void setQueryLocation(boolean queryLocation) {
        this.queryLocation = queryLocation;
    }
}
