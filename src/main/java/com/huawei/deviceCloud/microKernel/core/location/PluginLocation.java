package com.huawei.deviceCloud.microKernel.core.location;

/**
 * A plugin's file and the working folder its class loader writes to.
 */
public class PluginLocation {

  private final String filePath;
  /**
   * Must be writable by the app: DexClassLoader writes the optimized dex there.
   */
  private final String workDir;

  public PluginLocation(String filePath, String workDir) {
    this.filePath = filePath;
    this.workDir = workDir;
  }

  public String getFilePath() {
    return filePath;
  }

  public String getWorkDir() {
    return workDir;
  }
}
