/*
 * Runnable that Manager hands to the update notifier; running it downloads a newer plugin. It
 * first tells the notifier the download is starting. It then asks the Manager's downloader to
 * fetch the file, with a DownloadCallback that holds the manager, notifier, info and the json
 * file.
 */
package com.huawei.deviceCloud.microKernel.manager;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;

import java.io.File;

final class UpdateDownloadTask
  implements Runnable
{
  final Manager manager;
  private final Context context;
  private final ComponentInfo info;
  private final IUpdateNotifier notifier;
  private final File file;
  
  UpdateDownloadTask(Manager manager, Context context, ComponentInfo info, File file, IUpdateNotifier notifier)
  {
    this.manager = manager;
    this.context = context;
    this.info = info;
    this.file = file;
    this.notifier = notifier;
  }
  
  public final void run()
  {
    DownloadCallback callback = new DownloadCallback(this.manager, this.notifier, this.info, this.file);
    this.notifier.startDownload(this.info);
    // The URL is downloadURL + package name + ".plugin", joined directly; the target is filesDir +
    // filePath, the path checkSinglePlugin already checked.
    this.manager.downloader.downloadPlugin(this.info.getDownloadURL() + this.info.getPackageName() + Manager.PLUGIN_EXTENTION, this.manager.filesDir + this.info.getFilePath(), callback);
  }
}
