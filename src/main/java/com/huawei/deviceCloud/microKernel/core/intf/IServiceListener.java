package com.huawei.deviceCloud.microKernel.core.intf;

/**
 * Told of each service a plugin context registers or removes.
 */
public interface IServiceListener {

  void serviceRegistered(Object key, Object service);

  /**
   * Called outside the framework's lock, once for each service removed.
   */
  void serviceUnregistered(Object key, Object service);
}
