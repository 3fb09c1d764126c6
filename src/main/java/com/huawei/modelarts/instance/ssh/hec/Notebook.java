package com.huawei.modelarts.instance.ssh.hec;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A notebook of the public cloud as the notebooks API returns it (one item of "data" in the list,
 * or the whole body of the detail). Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notebook {
    private String id;

    private String name;

    /**
     * e.g. RUNNING, STOPPED, STARTING, STOPPING.
     */
    private String status;

    private String flavor;

    private Image image;

    /**
     * Access points of the notebook; the one whose service is "SSH" carries the ssh uri and key
     * pair names.
     */
    @JsonProperty("endpoints")
    private List<EndPoints> endPoints;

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

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public List<EndPoints> getEndPoints() {
        return endPoints;
    }

    public void setEndPoints(List<EndPoints> endPoints) {
        this.endPoints = endPoints;
    }

}
