// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): upload request.
package com.obs.services.model;

import java.io.File;
import java.io.InputStream;

/**
 * Puts one object from a file or a stream; the listener hears about every
 * {@code progressInterval} bytes sent.
 */
public class PutObjectRequest {
    private String bucketName;
    private String objectKey;
    private File file;
    private InputStream input;
    private ProgressListener progressListener;
    private long progressInterval = 100 * 1024L;

    public PutObjectRequest() {
    }

    public PutObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public PutObjectRequest(String bucketName, String objectKey, InputStream input) {
        this(bucketName, objectKey);
        this.input = input;
    }

    public PutObjectRequest(String bucketName, String objectKey, File file) {
        this(bucketName, objectKey);
        this.file = file;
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

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public InputStream getInput() {
        return input;
    }

    public void setInput(InputStream input) {
        this.input = input;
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
