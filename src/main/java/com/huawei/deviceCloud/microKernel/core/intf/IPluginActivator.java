package com.huawei.deviceCloud.microKernel.core.intf;

/**
 * The class a plugin's descriptor names; the kernel starts it with the plugin's own context.
 */
public interface IPluginActivator {

  /**
   * An exception thrown here fails the launch, and the framework listeners hear pluginFailed.
   */
  void start(IPluginContext context) throws Exception;
}
