package com.huawei.deviceCloud.microKernel.manager.update;

import com.huawei.deviceCloud.microKernel.manager.update.info.AppDownloadInfo;

/**
 * Told of a download's progress and end; failed gets -2 when no answer came, -1 otherwise.
 */
public interface IDownloadListener {

    void downloading(AppDownloadInfo info);

    void success(AppDownloadInfo info);

    void failed(int code);
}
