package com.huawei.deviceCloud.microKernel.core;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.core.intf.IFrameworkListener;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;
import com.huawei.deviceCloud.microKernel.core.intf.IServiceListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plugin kernel: the plugins installed, the services their contexts register under a key, and
 * the listeners told of services and of plugin events.
 */
public class MicroKernelFramework
{
  private final Context context;
  private final KernelPluginContext pluginContext = new KernelPluginContext(this, null);
  private final List<KernelPlugin> plugins = new CopyOnWriteArrayList<KernelPlugin>();
  private final List<Registration> services = new ArrayList<Registration>();
  private final List<IServiceListener> serviceListeners = new CopyOnWriteArrayList<IServiceListener>();
  private final List<IFrameworkListener> frameworkListeners = new CopyOnWriteArrayList<IFrameworkListener>();

  public MicroKernelFramework(Context paramContext)
  {
    this.context = paramContext;
  }

  public final Context getContext()
  {
    return this.context;
  }

  /**
   * The framework's own context, the one with no plugin.
   */
  public final IPluginContext getPluginContext()
  {
    return this.pluginContext;
  }

  public final KernelPlugin installPlugin(KernelPlugin paramKernelPlugin)
  {
    this.plugins.add(paramKernelPlugin);
    return paramKernelPlugin;
  }

  public final KernelPlugin getPlugin(String paramString)
  {
    for (KernelPlugin localKernelPlugin : this.plugins) {
      if (paramString.equals(localKernelPlugin.getName())) {
        return localKernelPlugin;
      }
    }
    return null;
  }

  public final KernelPlugin[] getPlugins()
  {
    return this.plugins.toArray(new KernelPlugin[0]);
  }

  public final void addServiceListener(IServiceListener paramIServiceListener)
  {
    this.serviceListeners.add(paramIServiceListener);
  }

  public final void detachServiceListener(IServiceListener paramIServiceListener)
  {
    this.serviceListeners.remove(paramIServiceListener);
  }

  public final void addFrameworkListener(IFrameworkListener paramIFrameworkListener)
  {
    this.frameworkListeners.add(paramIFrameworkListener);
  }

  public final void detachFrameworkListener(IFrameworkListener paramIFrameworkListener)
  {
    this.frameworkListeners.remove(paramIFrameworkListener);
  }

  /**
   * Every service registered under the key, an empty list when none.
   */
  public final synchronized List<Object> getService(Object paramObject)
  {
    List<Object> localList = new ArrayList<Object>();
    for (Registration localRegistration : this.services) {
      if (localRegistration.key.equals(paramObject)) {
        localList.add(localRegistration.service);
      }
    }
    return localList;
  }

  final void registerContextService(KernelPluginContext paramKernelPluginContext, Object paramObject1, Object paramObject2)
  {
    synchronized (this)
    {
      this.services.add(new Registration(paramKernelPluginContext, paramObject1, paramObject2));
    }
    for (IServiceListener localIServiceListener : this.serviceListeners) {
      localIServiceListener.serviceRegistered(paramObject1, paramObject2);
    }
  }

  final void unregisterContextService(KernelPluginContext paramKernelPluginContext, Object paramObject)
  {
    unregister(paramKernelPluginContext, paramObject);
  }

  final void unregisterContextServices(KernelPluginContext paramKernelPluginContext)
  {
    unregister(paramKernelPluginContext, null);
  }

  /**
   * Removes the context's services under the key, or all of them when the key is null, and tells
   * the service listeners of each.
   */
  private void unregister(KernelPluginContext paramKernelPluginContext, Object paramObject)
  {
    List<Registration> localList = new ArrayList<Registration>();
    synchronized (this)
    {
      Iterator<Registration> localIterator = this.services.iterator();
      while (localIterator.hasNext())
      {
        Registration localRegistration = localIterator.next();
        if (localRegistration.context == paramKernelPluginContext && (paramObject == null || localRegistration.key.equals(paramObject)))
        {
          localIterator.remove();
          localList.add(localRegistration);
        }
      }
    }
    for (Registration localRegistration : localList) {
      for (IServiceListener localIServiceListener : this.serviceListeners) {
        localIServiceListener.serviceUnregistered(localRegistration.key, localRegistration.service);
      }
    }
  }

  final void pluginStarted(KernelPlugin paramKernelPlugin)
  {
    for (IFrameworkListener localIFrameworkListener : this.frameworkListeners) {
      localIFrameworkListener.pluginStarted(paramKernelPlugin);
    }
  }

  final void pluginFailed(KernelPlugin paramKernelPlugin, Throwable paramThrowable)
  {
    for (IFrameworkListener localIFrameworkListener : this.frameworkListeners) {
      localIFrameworkListener.pluginFailed(paramKernelPlugin, paramThrowable);
    }
  }

  private static final class Registration
  {
    final KernelPluginContext context;
    final Object key;
    final Object service;

    Registration(KernelPluginContext paramKernelPluginContext, Object paramObject1, Object paramObject2)
    {
      this.context = paramKernelPluginContext;
      this.key = paramObject1;
      this.service = paramObject2;
    }
  }
}
