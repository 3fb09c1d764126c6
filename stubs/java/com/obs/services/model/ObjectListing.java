// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): one page of an object listing.
package com.obs.services.model;

import java.util.List;

/**
 * One page of keys in key order. When truncated, the next page starts after {@link #getNextMarker()}.
 */
public class ObjectListing {
    private final List<ObsObject> objects;
    private final String bucketName;
    private final String prefix;
    private final String marker;
    private final boolean truncated;
    private final String nextMarker;

    public ObjectListing(List<ObsObject> objects, String bucketName, String prefix, String marker,
                         boolean truncated, String nextMarker) {
        this.objects = objects;
        this.bucketName = bucketName;
        this.prefix = prefix;
        this.marker = marker;
        this.truncated = truncated;
        this.nextMarker = nextMarker;
    }

    public List<ObsObject> getObjects() {
        return objects;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getMarker() {
        return marker;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public String getNextMarker() {
        return nextMarker;
    }
}
