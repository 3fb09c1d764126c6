// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): a bucket in a bucket listing.
package com.obs.services.model;

import java.util.Date;

/**
 * A bucket: name, creation date and location (region; filled when the listing asked for it).
 */
public class ObsBucket {
    private String bucketName;
    private Date creationDate;
    private String location;

    public ObsBucket() {
    }

    public ObsBucket(String bucketName, String location) {
        this.bucketName = bucketName;
        this.location = location;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "ObsBucket [bucketName=" + bucketName + ", location=" + location + "]";
    }
}
