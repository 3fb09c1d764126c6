package com.huawei.modelarts.instance.ssh.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A dev container as listed to the user: one item of "notebooks" in the gateway's list answer, or
 * built from a public-cloud notebook. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DevContainer {
    private String id;

    private String name;

    /**
     * e.g. RUNNING, STOPPED, STARTING, STOPPING.
     */
    private String status;

    private String flavor;

    @JsonProperty("profile_id")
    private String profileId;

    @JsonProperty("profile_name")
    private String profileName;

    /**
     * Null when the container has no SSH access.
     */
    @JsonProperty("keypair_name")
    private String keypairName;

    /**
     * SSH access url, ssh://ma-user@host:port.
     */
    private String url;

    /**
     * Account that created the container.
     */
    private String creator;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getKeypairName() {
        return keypairName;
    }

    public void setKeypairName(String keypairName) {
        this.keypairName = keypairName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

}
