// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): upload result.
package com.obs.services.model;

/**
 * The bucket and key an upload was stored under, and its size.
 */
public class PutObjectResult {
    private final String bucketName;
    private final String objectKey;
    private final long size;

    public PutObjectResult(String bucketName, String objectKey, long size) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.size = size;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public long getSize() {
        return size;
    }

    public int getStatusCode() {
        return 200;
    }
}
