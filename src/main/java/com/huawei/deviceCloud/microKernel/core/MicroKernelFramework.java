/*
 * Tracks the installed plugins, the services each plugin context registers under a key, and two
 * listener lists. Plugins and listeners sit in copy-on-write lists, so a notification loop walks a
 * snapshot and a listener may add or detach listeners meanwhile. Services sit in a plain list
 * guarded by this object's monitor. Registering and unregistering change that list under the lock
 * and notify listeners only after releasing it, so no listener runs while the lock is held.
 */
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
  /**
   * The framework's own context carries a null plugin; services registered through it are owned by
   * this context object like any other.
   */
  private final KernelPluginContext pluginContext = new KernelPluginContext(this, null);
  private final List<KernelPlugin> plugins = new CopyOnWriteArrayList<KernelPlugin>();
  private final List<Registration> services = new ArrayList<Registration>();
  private final List<IServiceListener> serviceListeners = new CopyOnWriteArrayList<IServiceListener>();
  private final List<IFrameworkListener> frameworkListeners = new CopyOnWriteArrayList<IFrameworkListener>();

  public MicroKernelFramework(Context context)
  {
    this.context = context;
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

  public final KernelPlugin installPlugin(KernelPlugin plugin)
  {
    this.plugins.add(plugin);
    return plugin;
  }

  public final KernelPlugin getPlugin(String name)
  {
    for (KernelPlugin plugin : this.plugins) {
      // Names stay null until launch reads the descriptor, so a plugin not yet launched never
      // matches; the first match wins, and a null name throws NullPointerException.
      if (name.equals(plugin.getName())) {
        return plugin;
      }
    }
    return null;
  }

  public final KernelPlugin[] getPlugins()
  {
    // A new array each call, so changing it does not touch the installed list.
    return this.plugins.toArray(new KernelPlugin[0]);
  }

  public final void addServiceListener(IServiceListener listener)
  {
    this.serviceListeners.add(listener);
  }

  public final void detachServiceListener(IServiceListener listener)
  {
    this.serviceListeners.remove(listener);
  }

  public final void addFrameworkListener(IFrameworkListener listener)
  {
    this.frameworkListeners.add(listener);
  }

  public final void detachFrameworkListener(IFrameworkListener listener)
  {
    this.frameworkListeners.remove(listener);
  }

  /**
   * Every service registered under the key, an empty list when none.
   */
  public final synchronized List<Object> getService(Object key)
  {
    List<Object> found = new ArrayList<Object>();
    for (Registration registration : this.services) {
      // A service registered twice under the same key is returned twice.
      if (registration.key.equals(key)) {
        found.add(registration.service);
      }
    }
    return found;
  }

  final void registerContextService(KernelPluginContext context, Object key, Object service)
  {
    // The lock covers only the add; the listeners below run without it.
    synchronized (this)
    {
      this.services.add(new Registration(context, key, service));
    }
    for (IServiceListener listener : this.serviceListeners) {
      listener.serviceRegistered(key, service);
    }
  }

  final void unregisterContextService(KernelPluginContext context, Object key)
  {
    unregister(context, key);
  }

  final void unregisterContextServices(KernelPluginContext context)
  {
    unregister(context, null);
  }

  /**
   * Removes the context's services under the key, or all of them when the key is null, and tells
   * the service listeners of each.
   */
  private void unregister(KernelPluginContext context, Object key)
  {
    // Matches are collected here so the listeners can be told after the lock is released.
    List<Registration> removed = new ArrayList<Registration>();
    synchronized (this)
    {
      Iterator<Registration> iterator = this.services.iterator();
      while (iterator.hasNext())
      {
        Registration registration = iterator.next();
        // Contexts match by identity. With context A holding "x" twice and "y" once, a key of "x"
        // removes both "x" entries and leaves "y", while a null key removes all three.
        if (registration.context == context && (key == null || registration.key.equals(key)))
        {
          iterator.remove();
          removed.add(registration);
        }
      }
    }
    for (Registration registration : removed) {
      for (IServiceListener listener : this.serviceListeners) {
        listener.serviceUnregistered(registration.key, registration.service);
      }
    }
  }

  final void pluginStarted(KernelPlugin plugin)
  {
    for (IFrameworkListener listener : this.frameworkListeners) {
      listener.pluginStarted(plugin);
    }
  }

  final void pluginFailed(KernelPlugin plugin, Throwable cause)
  {
    for (IFrameworkListener listener : this.frameworkListeners) {
      listener.pluginFailed(plugin, cause);
    }
  }

  private static final class Registration
  {
    final KernelPluginContext context;
    final Object key;
    final Object service;

    Registration(KernelPluginContext context, Object key, Object service)
    {
      this.context = context;
      this.key = key;
      this.service = service;
    }
  }
}
