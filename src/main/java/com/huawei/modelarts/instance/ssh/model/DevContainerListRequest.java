package com.huawei.modelarts.instance.ssh.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the gateway's dev container list call: one page of the user's containers of one type.
 */
public class DevContainerListRequest {
    /**
     * Container type, e.g. "Notebook".
     */
    @JsonProperty("de_type")
    private String deType;

    /**
     * 1-based page number.
     */
    @JsonProperty("page_num")
    private int pageNum;

    @JsonProperty("page_size")
    private int pageSize;

    /**
     * Account whose containers are listed.
     */
    @JsonProperty("user_id")
    private String userId;

    public String getDeType() {
        return deType;
    }

    public void setDeType(String deType) {
        this.deType = deType;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
