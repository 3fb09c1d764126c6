package com.huawei.modelarts.instance.ssh.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * SSH details of one dev container: the "result" of the gateway's detail answer, or built from a
 * public-cloud notebook. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DevContainerSSH {
    private String id;

    private String name;

    /**
     * e.g. RUNNING, STOPPED, STARTING, STOPPING.
     */
    private String status;

    private String flavor;

    /**
     * Id of the container instance; used as the web server id in webServers.xml.
     */
    @JsonProperty("instance_id")
    private String instanceId;

    @JsonProperty("image_name")
    private String imageName;

    /**
     * Null when the container has no SSH access.
     */
    @JsonProperty("keypair_name")
    private String keypairName;

    /**
     * SSH access url, ssh://ma-user@host:port.
     */
    @JsonProperty("access_url")
    private String accessUrl;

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

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getKeypairName() {
        return keypairName;
    }

    public void setKeypairName(String keypairName) {
        this.keypairName = keypairName;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }

}
