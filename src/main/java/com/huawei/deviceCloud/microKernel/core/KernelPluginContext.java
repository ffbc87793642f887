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

/**
 * Per-plugin view of the framework; tracks the service listeners and service keys this plugin
 * added so they can be undone as a group.
 */
final class KernelPluginContext
  implements IPluginContext
{
  private KernelPlugin plugin = null;
  private MicroKernelFramework framework = null;
  /**
   * Keys passed to registerService, kept so the plugin's registrations can be enumerated; entries
   * are never removed here, even by unRegisterService.
   */
  private Set<Object> registeredServices = new HashSet();
  private Set<IServiceListener> serviceListeners = new HashSet();
  
  KernelPluginContext(MicroKernelFramework paramMicroKernelFramework, KernelPlugin paramKernelPlugin)
  {
    this.framework = paramMicroKernelFramework;
    this.plugin = paramKernelPlugin;
  }
  
  final Set<Object> getRegisteredServices()
  {
    return this.registeredServices;
  }
  
  public final void addFrameworkListener(IFrameworkListener paramIFrameworkListener)
  {
    this.framework.addFrameworkListener(paramIFrameworkListener);
  }
  
  public final void addServiceListener(IServiceListener paramIServiceListener)
  {
    // Each listener is forwarded to the framework at most once per context; a second add of the
    // same listener does nothing.
    if (!this.serviceListeners.contains(paramIServiceListener))
    {
      this.framework.addServiceListener(paramIServiceListener);
      this.serviceListeners.add(paramIServiceListener);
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
  
  public final KernelPlugin getPlugin(String paramString)
  {
    return this.framework.getPlugin(paramString);
  }
  
  public final KernelPlugin[] getPlugins()
  {
    return this.framework.getPlugins();
  }
  
  public final InputStream getResource(String paramString)
    throws IOException
  {
    KernelPlugin localKernelPlugin = getPlugin();
    // Returns null rather than throwing when this context has no plugin.
    return localKernelPlugin != null ? PluginResourceUtil.openResource(localKernelPlugin, paramString) : null;
  }
  
  public final int getResourceId(String paramString1, String paramString2)
  {
    return PluginResourceUtil.findResourceId(getAppContext(), paramString1, paramString2);
  }
  
  public final List<Object> getService(Object paramObject)
  {
    return this.framework.getService(paramObject);
  }
  
  public final KernelPlugin installPlugin(KernelPlugin paramKernelPlugin)
  {
    return this.framework.installPlugin(paramKernelPlugin);
  }
  
  public final void registerService(Object paramObject1, Object paramObject2)
  {
    // The framework records the service first; the key is added to the local set even if the
    // framework call rejected it.
    this.framework.registerContextService(this, paramObject1, paramObject2);
    this.registeredServices.add(paramObject1);
  }
  
  public final void removeAllServiceListener()
  {
    // Iterate over a copy, since removeServiceListener modifies the set
    Iterator localIterator = new HashSet(this.serviceListeners).iterator();
    while (localIterator.hasNext())
    {
      IServiceListener localIServiceListener = (IServiceListener)localIterator.next();
      removeServiceListener(localIServiceListener);
    }
  }
  
  public final void removeFrameworkListener(IFrameworkListener paramIFrameworkListener)
  {
    this.framework.detachFrameworkListener(paramIFrameworkListener);
  }
  
  /**
   * Only listeners this context added are detached, so a listener added through another context is
   * left alone.
   */
  public final void removeServiceListener(IServiceListener paramIServiceListener)
  {
    if (this.serviceListeners.contains(paramIServiceListener))
    {
      this.framework.detachServiceListener(paramIServiceListener);
      this.serviceListeners.remove(paramIServiceListener);
    }
  }
  
  public final void unRegisterAllService()
  {
    // Leaves registeredServices unchanged; the framework removes everything tied to this context.
    this.framework.unregisterContextServices(this);
  }
  
  public final void unRegisterService(Object paramObject)
  {
    this.framework.unregisterContextService(this, paramObject);
  }
}
