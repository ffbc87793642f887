package com.huawei.deviceCloud.microKernel.config;

/**
 * Where and how often the plugin kernel checks for plugin updates.
 */
public final class Configuration {

    /** The setting that holds the update server's check address. */
    public static final String CHECK_URL_PROPERTY = "microkernel.checkUrl";

    private Configuration() {
    }

    /**
     * The update server's check address, from the system property CHECK_URL_PROPERTY; empty, so
     * that no check reaches a server, when it isn't set.
     */
    public static String getCheckUrl() {
        return System.getProperty(CHECK_URL_PROPERTY, "");
    }

    /**
     * Milliseconds between two update checks: one day.
     */
    public static long getCheckInterval() {
        // 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms; the L keeps the product a long.
        return 24L * 60 * 60 * 1000;
    }
}
