/*
 * Reacts to the framework's plugin events for the Manager: a start is logged with the plugin's
 * name, a failure with its cause, and then the Manager rolls back.
 */
package com.huawei.deviceCloud.microKernel.manager;

import com.huawei.deviceCloud.microKernel.core.KernelPlugin;
import com.huawei.deviceCloud.microKernel.core.intf.IFrameworkListener;

/**
 * The Manager's framework listener: logs plugin events and rolls back when a plugin fails.
 */
final class FrameworkStateListener
  implements IFrameworkListener
{
  private final Manager manager;

  FrameworkStateListener(Manager manager)
  {
    this.manager = manager;
  }

  public final void pluginStarted(KernelPlugin plugin)
  {
    Manager.logger.i("Plugin ", plugin.getName(), " started");
  }

  public final void pluginFailed(KernelPlugin plugin, Throwable cause)
  {
    // Logs the file path, since the name stays null when launch fails before reading the
    // descriptor.
    Manager.logger.e("Plugin ", plugin.getLocation().getFilePath(), " failed", cause);
    this.manager.rollBack();
  }
}
