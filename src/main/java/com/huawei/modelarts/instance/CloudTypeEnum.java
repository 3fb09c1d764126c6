package com.huawei.modelarts.instance;

/**
 * Cloud type enum.
 */
public enum CloudTypeEnum {
    /**
     * Declaration order fixes ordinal() and values() order, so new constants belong at the end.
     */
    HEC,
    ROMA,
    HCS
}
