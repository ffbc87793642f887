/*
 * Gates Android logging behind a static switch: d and e write to Log with the tag "DebugConfig_"
 * plus the given name, but only after setLog(true), since logging starts off.
 */
package com.huawei.gamebox.buoy.sdk.util;

import android.util.Log;

public class DebugConfig {
    public static final String TAG = "DebugConfig_";

    private static boolean isLog = false;

    public static void setLog(boolean isLog) {
        DebugConfig.isLog = isLog;
    }

    public static void d(String activityName, String info) {
        if (isLog) {
            Log.d(TAG + activityName, info);
        }
    }

    public static void e(String activityName, String info) {
        if (isLog) {
            Log.e(TAG + activityName, info);
        }
    }
}
