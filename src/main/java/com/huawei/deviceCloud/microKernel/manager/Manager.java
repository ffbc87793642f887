package com.huawei.deviceCloud.microKernel.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.config.Configuration;
import com.huawei.deviceCloud.microKernel.core.KernelPlugin;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.core.location.PluginLocation;
import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.PluginDownloader;
import com.huawei.deviceCloud.microKernel.manager.update.PluginUpdater;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.EXLogger;
import com.huawei.deviceCloud.microKernel.util.FileUtil;
import com.huawei.deviceCloud.microKernel.util.Json;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide plugin manager: seeds the plugin list and plugin files from assets, checks for
 * updates on a time interval, and loads plugins from the files directory.
 */
public class Manager
{
  public static final String PLUGINLIST_JSON_FILENAME = "pluginList.json";
  public static final String PLUGIN_EXTENTION = ".plugin";
  static final EXLogger logger = EXLogger.getInstance();
  private static Manager instance = null;
  private static Object lock = new Object();
  private Context context = null;
  private MicroKernelFramework framework = null;
  private ConnectivityManager connectivityManager;
  protected String filesDir;
  private PluginUpdater updateStore = null;
  PluginDownloader downloader = null;
  
  public Manager(Context paramContext, MicroKernelFramework paramMicroKernelFramework)
  {
    this.context = paramContext;
    this.framework = paramMicroKernelFramework;
    this.filesDir = this.context.getFilesDir().getAbsolutePath();
    this.updateStore = PluginUpdater.getInstance(this.context);
    this.downloader = PluginDownloader.getInstance(this.context);
    this.connectivityManager = ((ConnectivityManager)this.context.getSystemService("connectivity"));
  }
  
  public static void copyPlugin(String paramString1, String paramString2, Context paramContext)
  {
    // The asset name gets the .plugin suffix, and the same suffixed name is appended to the target
    // directory, e.g. "a.b" into dir/current/ gives dir/current/a.b.plugin.
    paramString2 = new StringBuilder(String.valueOf(paramString2)).append(".plugin").toString();
    try
    {
      logger.d(new Object[] { "copyPlugin, from ", paramString2, " to ", paramString1 });
      FileUtil.copyFile(paramContext.getAssets().open(paramString2), new StringBuilder(String.valueOf(paramString1)).append(paramString2).toString());
      return;
    }
    catch (IOException localIOException)
    {
      // Copy failures are only logged, so callers go on to record the plugin as installed either
      // way.
      logger.e(new Object[] { "Fail to copy ", paramString2, " to ", paramString1, localIOException });
    }
  }
  
  public static Manager getInstance(Context paramContext, MicroKernelFramework paramMicroKernelFramework)
  {
    synchronized (lock)
    {
      // Only the first call's context and framework are used; later arguments are ignored.
      if (instance == null) {
        instance = new Manager(paramContext, paramMicroKernelFramework);
      }
      return instance;
    }
  }
  
  public void cancelDownload()
  {
    this.downloader.cancel();
  }
  
  public void checkSinglePlugin(String paramString, Context paramContext, IUpdateNotifier paramIUpdateNotifier)
  {
    String str = new StringBuilder(String.valueOf(this.updateStore.getPluginDir())).append(paramString).append(".json").toString();
    ComponentInfo localComponentInfo = this.updateStore.getPluginInfo(paramString);
    logger.d(new Object[] { "Check plugin json file ", str });
    File localFile = new File(str);
    // With no downloaded json, fall through to checking the installed copy; with no installed info,
    // stop.
    if (!localFile.exists())
    {
      if (localComponentInfo == null)
      {
        logger.e(new Object[] { "Fail to get plugin info for ", paramString });
        return;
      }
    }
    else
    {
      JSONObject localJSONObject = Json.getJsonFromFile(localFile);
      logger.d(new Object[] { "checkSinglePlugin, json content=", localJSONObject });
      ComponentInfo localNewInfo = ComponentInfo.fromJsonObject(localJSONObject);
      if (localComponentInfo == null)
      {
        logger.e(new Object[] { "Fail to get plugin info for ", paramString });
        return;
      }
      if (localNewInfo.versionCode > localComponentInfo.versionCode)
      {
        // Rejects paths from downloaded json that resolve outside filesDir, e.g. "/../x".
        if (!isInsideFilesDir(localNewInfo.getFilePath()))
        {
          logger.e(new Object[] { "Invalid plugin file path for ", paramString });
          return;
        }
        // The last argument tells the notifier whether the new version's file is already present
        // on disk.
        paramIUpdateNotifier.thereAreNewVersion(localNewInfo, new UpdateDownloadTask(this, paramContext, localNewInfo, localFile, paramIUpdateNotifier), FileUtil.checkFileExist(new StringBuilder(String.valueOf(this.filesDir)).append(localNewInfo.getFilePath()).toString()));
        return;
      }
    }
    if (FileUtil.checkFileExist(new StringBuilder(String.valueOf(this.filesDir)).append(localComponentInfo.getFilePath()).toString()))
    {
      paramIUpdateNotifier.localIsRecent(localComponentInfo);
      return;
    }
    logger.e(new Object[] { new StringBuilder(String.valueOf(this.filesDir)).append(localComponentInfo.getFilePath()).append(" not exists").toString() });
  }
  
  public void init()
    throws PluginException
  {
    String str = new StringBuilder(String.valueOf(this.updateStore.getPluginDir())).append("pluginList.json").toString();
    try
    {
      File localFile1 = new File(str);
      // First run: create the plugin dir and seed the list from assets.
      if (!localFile1.exists())
      {
        File localFile2 = new File(this.updateStore.getPluginDir());
        if (!localFile2.exists()) {
          localFile2.mkdir();
        }
        logger.d(new Object[] { "Copy ", "pluginList.json", " from assets to ", str });
        FileUtil.copyFile(this.context.getAssets().open("pluginList.json"), str);
      }
      Map localMap1 = this.updateStore.getPluginList();
      // A list that exists but cannot be parsed is overwritten from assets and read again.
      if (localMap1 == null)
      {
        logger.d(new Object[] { "Copy ", "pluginList.json", " from assets to ", str });
        FileUtil.copyFile(this.context.getAssets().open("pluginList.json"), str);
        localMap1 = this.updateStore.getPluginList();
      }
      if (localMap1 == null)
      {
        logger.e(new Object[] { "Fail to load plugin list from ", str });
      }
      else
      {
        // When the local list file exists, compare against the list bundled in assets
        Map localMap2 = !localFile1.exists() ? localMap1 : PluginUpdater.parsePluginList(this.context.getAssets().open("pluginList.json"));
        Iterator localIterator = localMap2.entrySet().iterator();
        boolean bool = false;
        while (localIterator.hasNext())
        {
          Map.Entry localEntry = (Map.Entry)localIterator.next();
          ComponentInfo localComponentInfo = (ComponentInfo)localEntry.getValue();
          String str3 = new StringBuilder(String.valueOf(File.separator)).append(localComponentInfo.getPackageName()).append("_microkernel").toString();
          String str2 = new StringBuilder(String.valueOf(this.filesDir)).append(str3).toString();
          String str1 = new StringBuilder(String.valueOf(str2)).append("/current/").toString();
          File localFile3 = new File(str1);
          // No current directory means the plugin was never unpacked: create parent and current,
          // then copy from assets.
          if (!localFile3.exists())
          {
            File localFile4 = new File(str2);
            if (!localFile4.exists())
            {
              if (!localFile4.mkdir())
              {
                logger.e(new Object[] { "Fail to make dir ", localFile4.getAbsolutePath() });
                // A directory that cannot be created skips this plugin but not the rest.
                continue;
              }
              logger.d("pluginParent mkdir success!");
            }
            if (!localFile3.mkdir())
            {
              logger.e(new Object[] { "Fail to make dir ", localFile3.getAbsolutePath() });
              continue;
            }
            logger.d("currentFile mkdir success!");
            bool = true;
            localMap1.put((String)localEntry.getKey(), localComponentInfo);
            copyPlugin(str1, localComponentInfo.getPackageName(), this.context);
          }
          else
          {
            // Throws NullPointerException if the asset list has a key that the local list lacks.
            ComponentInfo localInstalledInfo = (ComponentInfo)localMap1.get(localEntry.getKey());
            if (localInstalledInfo.versionCode < localComponentInfo.versionCode)
            {
              logger.i(new Object[] { "Plugin in assets is newer than in files sdkplugin" });
              copyPlugin(str1, localComponentInfo.getPackageName(), this.context);
              localMap1.put((String)localEntry.getKey(), localComponentInfo);
              bool = true;
            }
          }
        }
        // The list is written back only when at least one plugin was copied or upgraded.
        if (bool) {
          this.updateStore.savePluginList(localMap1);
        }
      }
    }
    catch (IOException localIOException)
    {
      logger.e(new Object[] { "Fail to ", this.updateStore.getPluginDir(), "pluginList.json", localIOException });
    }
    SharedPreferences localSharedPreferences = this.context.getSharedPreferences("checkSdkTime", 0);
    long l3 = new Date().getTime();
    long l1 = localSharedPreferences.getLong("checkSdkTime", 0L);
    long l2 = l3 - l1;
    long l4 = Configuration.getCheckInterval();
    logger.d(new Object[] { "Manager.init:Check update, Interval = ", Long.valueOf(l2), ", check interval=", Long.valueOf(l4) });
    // With a stored time of 0 (never checked), the difference is the full current time, so the
    // first run always checks.
    if (l3 - l1 < Configuration.getCheckInterval())
    {
      logger.i(new Object[] { "Interval ", Long.valueOf(l2), " < ", Long.valueOf(l4) });
    }
    else
    {
      NetworkInfo localNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
      boolean bool2 = false;
      if (localNetworkInfo != null) {
        bool2 = localNetworkInfo.isAvailable();
      }
      if (bool2)
      {
        Map localMap3 = this.updateStore.getPluginList();
        int i = this.updateStore.checkNewVersion(localMap3);
        logger.d(new Object[] { "checkUpdate returns ", Integer.valueOf(i) });
        // The timestamp advances only when checkNewVersion returns 0, so a failed check is retried
        // on the next init.
        if (i == 0) {
          localSharedPreferences.edit().putLong("checkSdkTime", l3).commit();
        }
      }
    }
  }
  
  public void loadPlugin(String paramString)
  {
    Object localObject1 = this.updateStore.getPluginInfo(paramString);
    if (localObject1 == null)
    {
      logger.e(new Object[] { "Fail to load plugin information,", paramString });
      return;
    }
    this.framework.getPluginContext().addFrameworkListener(new FrameworkStateListener(this));
    // The path is built from the raw filePath before it is validated below; it is used only after
    // the validation passes.
    String str = FileUtil.changeExtensionName(new StringBuilder(String.valueOf(this.filesDir)).append(((ComponentInfo)localObject1).filePath).toString());
    logger.d(new Object[] { str });
    Object localObject2 = new StringBuilder(String.valueOf(File.separator)).append(((ComponentInfo)localObject1).getPackageName()).append("_microkernel").toString();
    // Both the plugin file and its working directory must resolve inside filesDir, or loading is
    // refused.
    if (!isInsideFilesDir(((ComponentInfo)localObject1).filePath) || !isInsideFilesDir((String)localObject2))
    {
      logger.e(new Object[] { "Invalid plugin file path for ", paramString });
      return;
    }
    localObject2 = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(this.filesDir)).append((String)localObject2).toString())).append("/current/").toString();
    localObject1 = new PluginLocation(str, (String)localObject2);
    try
    {
      localObject2 = new KernelPlugin(this.framework, (PluginLocation)localObject1);
      this.framework.getPluginContext().installPlugin((KernelPlugin)localObject2);
      ((KernelPlugin)localObject2).launch();
      return;
    }
    catch (Exception localException)
    {
      // rollBack has no effect here; the failure is only logged.
      rollBack();
      logger.e(new Object[] { "Fail to load plugin ", paramString, localException });
    }
  }
  
  public void modifyPluginJsonByObj(ComponentInfo paramComponentInfo)
  {
    this.updateStore.updatePluginInfo(paramComponentInfo);
  }
  
  public void rollBack() {}
  
  private boolean isInsideFilesDir(String paramString)
  {
    try
    {
      // Canonical paths resolve ".." and symbolic links before the prefix test.
      String str1 = new File(this.filesDir).getCanonicalPath();
      String str2 = new File(new StringBuilder(String.valueOf(this.filesDir)).append(paramString).toString()).getCanonicalPath();
      // The trailing separator stops a sibling like "files2" from matching "files", and makes
      // filesDir itself count as outside.
      return str2.startsWith(new StringBuilder(String.valueOf(str1)).append(File.separator).toString());
    }
    catch (IOException localIOException)
    {
      // A path that cannot be resolved is treated as outside.
      return false;
    }
  }
}
