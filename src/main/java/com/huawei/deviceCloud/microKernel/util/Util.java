package com.huawei.deviceCloud.microKernel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * What the device reports, for the update check.
 */
public final class Util {

    static final EXLogger logger = EXLogger.getInstance();

    private Util() {
    }

    /**
     * @return -1 without a connected network, else its ConnectivityManager type
     */
    public static int getAvailableNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network can be active but not yet connected, e.g. while connecting; that also gives
        // -1.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static String getDeviceMode() {
        return Build.MODEL;
    }

    /**
     * @return the device id, empty when the platform refuses it
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            // Without the phone-state permission the platform throws SecurityException;
            // getDeviceId can also return null, e.g. without telephony.
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            logger.w("No device id", e);
            return "";
        }
    }

    public static String getFirmWare() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the language as "zh-cn"
     */
    public static String getTelephoneLanguage() {
        Locale locale = Locale.getDefault();
        // Lowercased with Locale.US so the device language can't change the letters, e.g. a
        // Turkish dotless i. zh_CN gives "zh-cn"; with no country the result is "en-".
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.US);
    }

    public static int getDeviceSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return the subscriber id, empty when the platform refuses it
     */
    public static String getDeviceIMSI(Context context) {
        try {
            // Also null when no SIM is present.
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            logger.w("No subscriber id", e);
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
