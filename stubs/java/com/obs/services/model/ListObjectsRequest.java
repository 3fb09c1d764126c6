// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): object listing request.
package com.obs.services.model;

/**
 * Lists the keys of a bucket that start with the prefix and come after the marker, at most
 * maxKeys of them (1000 when not set).
 */
public class ListObjectsRequest {
    private String bucketName;
    private String prefix;
    private String marker;
    private int maxKeys = 1000;

    public ListObjectsRequest() {
    }

    public ListObjectsRequest(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public int getMaxKeys() {
        return maxKeys;
    }

    public void setMaxKeys(int maxKeys) {
        this.maxKeys = maxKeys;
    }
}
