package com.huawei.deviceCloud.microKernel;

/**
 * A plugin or its configuration can't be used.
 */
public class PluginException extends Exception {

  /**
   * Launch throws it for a missing descriptor and wraps every other launch failure in it.
   */
  public PluginException(String message) {
    super(message);
  }
}
