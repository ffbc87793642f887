/*
 * Everything a plugin reaches the framework through: listeners, the app's context, the installed
 * plugins, resources, and services registered under a key.
 */
package com.huawei.deviceCloud.microKernel.core.intf;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.core.KernelPlugin;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A plugin's view of the framework.
 */
public interface IPluginContext {

  void addFrameworkListener(IFrameworkListener listener);

  void addServiceListener(IServiceListener listener);

  Context getAppContext();

  MicroKernelFramework getFramework();

  KernelPlugin getPlugin();

  KernelPlugin getPlugin(String name);

  KernelPlugin[] getPlugins();

  /**
   * Throws IOException when the resource can't be read.
   */
  InputStream getResource(String name) throws IOException;

  int getResourceId(String name, String type);

  List<Object> getService(Object key);

  KernelPlugin installPlugin(KernelPlugin plugin);

  void registerService(Object key, Object service);

  void removeAllServiceListener();

  void removeFrameworkListener(IFrameworkListener listener);

  void removeServiceListener(IServiceListener listener);

  void unRegisterAllService();

  void unRegisterService(Object key);
}
