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

  FrameworkStateListener(Manager paramManager)
  {
    this.manager = paramManager;
  }

  public final void pluginStarted(KernelPlugin paramKernelPlugin)
  {
    Manager.logger.i(new Object[] { "Plugin ", paramKernelPlugin.getName(), " started" });
  }

  public final void pluginFailed(KernelPlugin paramKernelPlugin, Throwable paramThrowable)
  {
    Manager.logger.e(new Object[] { "Plugin ", paramKernelPlugin.getLocation().getFilePath(), " failed", paramThrowable });
    this.manager.rollBack();
  }
}
