// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): an object: key, metadata and (from getObject) its content.
package com.obs.services.model;

import java.io.InputStream;

/**
 * An object of a bucket. Listings fill key and metadata; getObject also gives the content
 * stream, which the caller closes.
 */
public class ObsObject {
    private String bucketName;
    private String objectKey;
    private ObjectMetadata metadata;
    private InputStream objectContent;

    public ObsObject() {
    }

    public ObsObject(String bucketName, String objectKey, ObjectMetadata metadata, InputStream objectContent) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.metadata = metadata;
        this.objectContent = objectContent;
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

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ObjectMetadata metadata) {
        this.metadata = metadata;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }

    public void setObjectContent(InputStream objectContent) {
        this.objectContent = objectContent;
    }

    @Override
    public String toString() {
        return "ObsObject [bucketName=" + bucketName + ", objectKey=" + objectKey + "]";
    }
}
