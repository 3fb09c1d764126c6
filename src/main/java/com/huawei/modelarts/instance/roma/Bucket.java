package com.huawei.modelarts.instance.roma;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A bucket of the gateway's S3-style file server ("buckets" of the bucket list response). The
 * file server addresses a bucket by its id; unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bucket {
    private String id;

    private String name;

    private String region;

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

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        return name + "(" + id + ", " + region + ")";
    }
}
