package com.huawei.deviceCloud.microKernel.core;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginActivator;
import com.huawei.deviceCloud.microKernel.core.location.PluginLocation;
import com.huawei.deviceCloud.microKernel.util.Json;

import dalvik.system.DexClassLoader;

import org.json.JSONObject;

/**
 * A plugin file (a zip; an APK on a device) whose descriptor names the plugin and its activator.
 */
public class KernelPlugin
{
  /**
   * The descriptor entry: {"name": ..., "activator": class name of an IPluginActivator}.
   */
  public static final String DESCRIPTOR = "plugin.json";
  private final MicroKernelFramework framework;
  private final PluginLocation location;
  private final KernelPluginContext context;
  /**
   * Set by launch from the descriptor; stays null when launch fails before reading it, so
   * getPlugin(name) can't find the plugin.
   */
  private String name = null;

  public KernelPlugin(MicroKernelFramework framework, PluginLocation location)
  {
    this.framework = framework;
    this.location = location;
    // Each plugin has its own context, and the framework removes services by context.
    this.context = new KernelPluginContext(framework, this);
  }

  /**
   * The name the descriptor gives, or null before launch has read it.
   */
  public final String getName()
  {
    return this.name;
  }

  public final PluginLocation getLocation()
  {
    return this.location;
  }

  /**
   * Reads the descriptor, loads the activator over the plugin file and starts it; the framework's
   * listeners hear that the plugin started, or that it failed.
   */
  public final void launch()
    throws PluginException
  {
    try
    {
      JSONObject descriptor = Json.inputStream2Json(PluginResourceUtil.openResource(this, DESCRIPTOR));
      // inputStream2Json gives null for unreadable JSON, so that case becomes a PluginException
      // here.
      if (descriptor == null) {
        throw new PluginException("No valid " + DESCRIPTOR + " in " + this.location.getFilePath());
      }
      // getString throws JSONException for a missing key; the catch below wraps it in a
      // PluginException.
      this.name = descriptor.getString("name");
      // The app's class loader is the parent, so plugin classes see the app's classes; optimized
      // dex goes to the work folder; no native library path is given.
      ClassLoader classLoader = new DexClassLoader(this.location.getFilePath(), this.location.getWorkDir(), null, this.framework.getContext().getClassLoader());
      IPluginActivator activator = (IPluginActivator)classLoader.loadClass(descriptor.getString("activator")).newInstance();
      activator.start(this.context);
    }
    catch (Exception e)
    {
      // Listeners hear of the failure before the exception leaves launch.
      this.framework.pluginFailed(this, e);
      throw e instanceof PluginException ? (PluginException)e : new PluginException("Fail to launch " + this.location.getFilePath() + ": " + e);
    }
    // Outside the try, so only a plugin whose activator start returned is reported as started.
    this.framework.pluginStarted(this);
  }
}
