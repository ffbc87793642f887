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
  private String name = null;

  public KernelPlugin(MicroKernelFramework paramMicroKernelFramework, PluginLocation paramPluginLocation)
  {
    this.framework = paramMicroKernelFramework;
    this.location = paramPluginLocation;
    this.context = new KernelPluginContext(paramMicroKernelFramework, this);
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
      JSONObject localJSONObject = Json.inputStream2Json(PluginResourceUtil.openResource(this, DESCRIPTOR));
      if (localJSONObject == null) {
        throw new PluginException("No valid " + DESCRIPTOR + " in " + this.location.getFilePath());
      }
      this.name = localJSONObject.getString("name");
      ClassLoader localClassLoader = new DexClassLoader(this.location.getFilePath(), this.location.getWorkDir(), null, this.framework.getContext().getClassLoader());
      IPluginActivator localIPluginActivator = (IPluginActivator)localClassLoader.loadClass(localJSONObject.getString("activator")).newInstance();
      localIPluginActivator.start(this.context);
    }
    catch (Exception localException)
    {
      this.framework.pluginFailed(this, localException);
      throw localException instanceof PluginException ? (PluginException)localException : new PluginException("Fail to launch " + this.location.getFilePath() + ": " + localException);
    }
    this.framework.pluginStarted(this);
  }
}
