/*
 * Holds the image part of a public-cloud notebook answer; Jackson fills id, name and description
 * through the setters and skips every other key of the image object.
 */
package com.huawei.modelarts.instance.ssh.hec;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The image a notebook runs; its description is shown as the image name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {
    private String id;

    private String name;

    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the text as received, or null when the answer carried no description key.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
