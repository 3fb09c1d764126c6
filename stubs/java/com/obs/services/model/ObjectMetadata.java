// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): object metadata.
package com.obs.services.model;

import java.util.Date;

/**
 * Size, last modification time and content type of an object.
 */
public class ObjectMetadata {
    private Long contentLength;
    private Date lastModified;
    private String contentType;

    public Long getContentLength() {
        return contentLength;
    }

    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
