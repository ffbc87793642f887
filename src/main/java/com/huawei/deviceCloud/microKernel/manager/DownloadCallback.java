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

  DownloadCallback(Manager manager, IUpdateNotifier notifier, ComponentInfo info, File jsonFile)
  {
    this.manager = manager;
    this.notifier = notifier;
    this.info = info;
    this.jsonFile = jsonFile;
  }

  public final void downloading(AppDownloadInfo downloadInfo)
  {
    // downloadInfo is passed on as given.
    this.notifier.downloadProgress(this.info, downloadInfo);
  }

  public final void success(AppDownloadInfo downloadInfo)
  {
    // The new version is recorded first; a pending json that can't be deleted is only logged, and
    // success is still reported.
    this.manager.modifyPluginJsonByObj(this.info);
    if (!this.jsonFile.delete()) {
      Manager.logger.w("Fail to delete ", this.jsonFile);
    }
    this.notifier.downloadSuccess(this.info);
  }

  public final void failed(int code)
  {
    this.notifier.downloadFailed(this.info, code);
  }
}
