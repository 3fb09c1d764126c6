package com.huawei.modelarts.instance.ssh.hec;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One access point of a notebook, e.g. service "SSH" with uri ssh://ma-user@host:port.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndPoints {
    private String service;

    private String uri;

    /**
     * Names of the key pairs allowed to log in; the first one is used.
     */
    @JsonProperty("key_pair_names")
    private List<String> keyPairNames;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public List<String> getKeyPairNames() {
        return keyPairNames;
    }

    public void setKeyPairNames(List<String> keyPairNames) {
        this.keyPairNames = keyPairNames;
    }

}
