// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): download request.
package com.obs.services.model;

/**
 * Gets one object; the listener hears about every {@code progressInterval} bytes read.
 */
public class GetObjectRequest {
    private String bucketName;
    private String objectKey;
    private ProgressListener progressListener;
    private long progressInterval = 100 * 1024L;

    public GetObjectRequest() {
    }

    public GetObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public long getProgressInterval() {
        return progressInterval;
    }

    public void setProgressInterval(long progressInterval) {
        this.progressInterval = progressInterval;
    }
}
