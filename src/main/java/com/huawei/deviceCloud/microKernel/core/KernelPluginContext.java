/*
 * Per-plugin context that forwards most calls to the MicroKernelFramework it was built with, while
 * keeping two local sets: the keys this context registered services under, and the service
 * listeners it added. The add and remove methods for listeners check the local set first, so each
 * listener reaches the framework once per context. Resources are opened from the owning plugin
 * through PluginResourceUtil, and resource ids are looked up in the app context.
 */
package com.huawei.deviceCloud.microKernel.core;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.core.intf.IFrameworkListener;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;
import com.huawei.deviceCloud.microKernel.core.intf.IServiceListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class KernelPluginContext
  implements IPluginContext
{
  private KernelPlugin plugin = null;
  private MicroKernelFramework framework = null;
  /**
   * Holds the keys passed to registerService, not the service objects; other classes in the
   * package can read it through getRegisteredServices.
   */
  private Set<Object> registeredServices = new HashSet<Object>();
  /**
   * Listeners this context has handed to the framework, so add and remove are forwarded at most
   * once and removeAllServiceListener only detaches listeners added here.
   */
  private Set<IServiceListener> serviceListeners = new HashSet<IServiceListener>();
  
  KernelPluginContext(MicroKernelFramework framework, KernelPlugin plugin)
  {
    this.framework = framework;
    this.plugin = plugin;
  }
  
  final Set<Object> getRegisteredServices()
  {
    return this.registeredServices;
  }
  
  public final void addFrameworkListener(IFrameworkListener listener)
  {
    this.framework.addFrameworkListener(listener);
  }
  
  public final void addServiceListener(IServiceListener listener)
  {
    // A listener already in the set is ignored, so adding the same one twice registers it with the
    // framework only once.
    if (!this.serviceListeners.contains(listener))
    {
      this.framework.addServiceListener(listener);
      this.serviceListeners.add(listener);
    }
  }
  
  public final Context getAppContext()
  {
    return this.framework.getContext();
  }
  
  public final MicroKernelFramework getFramework()
  {
    return this.framework;
  }
  
  public final KernelPlugin getPlugin()
  {
    return this.plugin;
  }
  
  public final KernelPlugin getPlugin(String name)
  {
    return this.framework.getPlugin(name);
  }
  
  public final KernelPlugin[] getPlugins()
  {
    return this.framework.getPlugins();
  }
  
  public final InputStream getResource(String name)
    throws IOException
  {
    // With no owning plugin this returns null instead of throwing.
    return this.plugin != null ? PluginResourceUtil.openResource(this.plugin, name) : null;
  }
  
  public final int getResourceId(String name, String type)
  {
    // The lookup uses the host app's context, not the plugin, so only ids known to the app are
    // found.
    return PluginResourceUtil.findResourceId(getAppContext(), name, type);
  }
  
  public final List<Object> getService(Object key)
  {
    return this.framework.getService(key);
  }
  
  public final KernelPlugin installPlugin(KernelPlugin plugin)
  {
    return this.framework.installPlugin(plugin);
  }
  
  public final void registerService(Object key, Object service)
  {
    // The framework call runs before the key is recorded, so if it throws, the key is not added to
    // registeredServices.
    this.framework.registerContextService(this, key, service);
    this.registeredServices.add(key);
  }
  
  public final void removeAllServiceListener()
  {
    // Iterate over a copy, since removeServiceListener modifies the set
    Iterator<IServiceListener> iterator = new HashSet<IServiceListener>(this.serviceListeners).iterator();
    while (iterator.hasNext())
    {
      IServiceListener listener = iterator.next();
      removeServiceListener(listener);
    }
  }
  
  public final void removeFrameworkListener(IFrameworkListener listener)
  {
    this.framework.detachFrameworkListener(listener);
  }
  
  public final void removeServiceListener(IServiceListener listener)
  {
    // Listeners not added through this context are ignored, so one context cannot detach another's
    // listeners through this method.
    if (this.serviceListeners.contains(listener))
    {
      this.framework.detachServiceListener(listener);
      this.serviceListeners.remove(listener);
    }
  }
  
  public final void unRegisterAllService()
  {
    this.framework.unregisterContextServices(this);
  }
  
  public final void unRegisterService(Object key)
  {
    this.framework.unregisterContextService(this, key);
  }
}
