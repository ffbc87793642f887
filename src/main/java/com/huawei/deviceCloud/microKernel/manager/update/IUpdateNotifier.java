package com.huawei.deviceCloud.microKernel.manager.update;

import com.huawei.deviceCloud.microKernel.manager.update.info.AppDownloadInfo;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;

/**
 * Implemented by the SDK's caller and handed to Manager.checkSinglePlugin.
 */
public interface IUpdateNotifier {

    /**
     * A newer version is known; running downloadTask fetches it.
     */
    void thereAreNewVersion(ComponentInfo info, Runnable downloadTask, boolean fileAlreadyThere);

    void localIsRecent(ComponentInfo info);

    void startDownload(ComponentInfo info);

    void downloadProgress(ComponentInfo info, AppDownloadInfo progress);

    void downloadSuccess(ComponentInfo info);

    /**
     * DownloadCallback passes the code on as it gets it: -2 when no answer came, -1 otherwise.
     */
    void downloadFailed(ComponentInfo info, int code);
}
