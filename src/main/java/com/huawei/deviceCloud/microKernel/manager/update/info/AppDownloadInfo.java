package com.huawei.deviceCloud.microKernel.manager.update.info;

/**
 * Progress of one download, in bytes.
 */
public class AppDownloadInfo {

    public final int totalSize;

    /**
     * Bytes received so far, 0 at first; e.g. 512 of 2048 means 25%.
     */
    public int downloadedSize = 0;

    public AppDownloadInfo(int totalSize) {
        this.totalSize = totalSize;
    }
}
