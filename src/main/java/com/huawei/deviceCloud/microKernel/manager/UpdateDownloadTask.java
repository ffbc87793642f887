package com.huawei.deviceCloud.microKernel.manager;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;

import java.io.File;

/**
 * Runnable handed to the notifier, which decides when the update download runs.
 */
final class UpdateDownloadTask
  implements Runnable
{
  final Manager manager;
  private final Context context;
  private final ComponentInfo info;
  private final IUpdateNotifier notifier;
  private final File file;
  
  UpdateDownloadTask(Manager paramManager, Context paramContext, ComponentInfo paramComponentInfo, File paramFile, IUpdateNotifier paramIUpdateNotifier)
  {
    this.manager = paramManager;
    this.context = paramContext;
    this.info = paramComponentInfo;
    this.file = paramFile;
    this.notifier = paramIUpdateNotifier;
  }
  
  public final void run()
  {
    Manager localManager = this.manager;
    Context localContext = this.context;
    DownloadCallback localDownloadCallback = new DownloadCallback(this.manager, this.notifier, this.info, this.file);
    // The notifier hears of the start before the download is requested.
    this.notifier.startDownload(this.info);
    // URL is downloadURL + package name + ".plugin"; the target is filesDir + filePath, the same
    // path validated in checkSinglePlugin.
    localManager.downloader.downloadPlugin(new StringBuilder(String.valueOf(this.info.getDownloadURL())).append(this.info.getPackageName()).append(".plugin").toString(), new StringBuilder(String.valueOf(this.manager.filesDir)).append(this.info.getFilePath()).toString(), localDownloadCallback);
  }
}
