/*
 * Holds a static map from string keys to SingleInstance objects and a flag starting true.
 */
package com.huawei.modelarts.instance;

import java.util.HashMap;
import java.util.Map;

public class SingleInstanceManager {

    public static Map<String, SingleInstance> singleInstanceMap = new HashMap<>();

    public static Boolean createFlag = true;

}
