/*
 * Holds fixed string names for the buoy SDK plugin and service, the hwID plugin, and a shared
 * storage key.
 */
package com.huawei.gamebox.buoy.sdk.util;

/**
 *  常量
 */

public class BuoyConstant {
    public static final String PLUGIN_NAME = "BuoyOpenSDK";
    public static final String PLUGIN_SERVICE_NAME = "BuoyOpenSDK";
    public static final String HWID_PLUGINNAME = "hwIDOpenSDK";
    //hwidSDK&buoySDK key值
    public static final String AT_SVAE_KEY = "buoy_sdk_atkey";
}
