package com.huawei.deviceCloud.microKernel.core.intf;

import com.huawei.deviceCloud.microKernel.core.KernelPlugin;

/**
 * Told when a plugin has started, or has failed to.
 */
public interface IFrameworkListener {

  void pluginStarted(KernelPlugin plugin);

  /**
   * Called before launch rethrows the failure; the plugin's name may still be null then.
   */
  void pluginFailed(KernelPlugin plugin, Throwable cause);
}
