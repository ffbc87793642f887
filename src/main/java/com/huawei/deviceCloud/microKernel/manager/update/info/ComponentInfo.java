package com.huawei.deviceCloud.microKernel.manager.update.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plugin's entry in pluginList.json or in a pending <package>.json; the json keys are the
 * field names.
 */
public class ComponentInfo {

    /**
     * The defaults are empty, never null, so a fresh info serializes without null checks.
     */
    public String packageName = "";
    public int componentID = 0;
    public int versionCode = 0;
    public String versionName = "";
    public String downloadURL = "";
    /** Relative to the app's files folder, starting with a separator. */
    public String filePath = "";

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * A missing key reads as "" or 0.
     */
    public static ComponentInfo fromJsonObject(JSONObject json) {
        ComponentInfo info = new ComponentInfo();
        // optString gives "" and optInt gives 0 for a missing key; org.json converts a value of
        // another type where it can, e.g. "3" reads as 3.
        info.packageName = json.optString("packageName");
        info.componentID = json.optInt("componentID");
        info.versionCode = json.optInt("versionCode");
        info.versionName = json.optString("versionName");
        info.downloadURL = json.optString("downloadURL");
        info.filePath = json.optString("filePath");
        return info;
    }

    /**
     * @return the json form, or null when it can't be built
     */
    public JSONObject toJsonObject() {
        try {
            return new JSONObject().put("packageName", packageName).put("componentID", componentID)
                    .put("versionCode", versionCode).put("versionName", versionName)
                    .put("downloadURL", downloadURL).put("filePath", filePath);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither occurs here.
            return null;
        }
    }

    public String toJsonString() {
        // String.valueOf turns a null object into "null" instead of throwing.
        return String.valueOf(toJsonObject());
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
