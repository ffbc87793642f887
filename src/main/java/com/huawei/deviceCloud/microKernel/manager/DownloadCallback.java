package com.huawei.deviceCloud.microKernel.manager;

import com.huawei.deviceCloud.microKernel.manager.update.IDownloadListener;
import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.info.AppDownloadInfo;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;

import java.io.File;

/**
 * Passes a plugin download's progress and failure to the notifier; on success records the new
 * version as the installed one and removes the pending json that announced it.
 */
final class DownloadCallback
  implements IDownloadListener
{
  private final Manager manager;
  private final IUpdateNotifier notifier;
  private final ComponentInfo info;
  private final File jsonFile;

  DownloadCallback(Manager paramManager, IUpdateNotifier paramIUpdateNotifier, ComponentInfo paramComponentInfo, File paramFile)
  {
    this.manager = paramManager;
    this.notifier = paramIUpdateNotifier;
    this.info = paramComponentInfo;
    this.jsonFile = paramFile;
  }

  public final void downloading(AppDownloadInfo paramAppDownloadInfo)
  {
    this.notifier.downloadProgress(this.info, paramAppDownloadInfo);
  }

  public final void success(AppDownloadInfo paramAppDownloadInfo)
  {
    this.manager.modifyPluginJsonByObj(this.info);
    if (!this.jsonFile.delete()) {
      Manager.logger.w(new Object[] { "Fail to delete ", this.jsonFile });
    }
    this.notifier.downloadSuccess(this.info);
  }

  public final void failed(int paramInt)
  {
    this.notifier.downloadFailed(this.info, paramInt);
  }
}
