/*
 * Single shared object that prepares, checks and loads plugins kept under the app's files
 * directory. init seeds pluginList.json from assets and gives each listed plugin a
 * "<package>_microkernel/current/" folder. It copies the bundled .plugin file into that folder
 * when the folder is new or the assets carry a higher versionCode, and saves the list if anything
 * changed. After that, once the configured interval has passed and a network is available, it asks
 * PluginUpdater for new versions. checkSinglePlugin compares a downloaded per-plugin json with the
 * installed info and reports to the notifier. loadPlugin builds a PluginLocation and installs and
 * launches a KernelPlugin. Paths taken from plugin info pass isInsideFilesDir before use.
 */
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

public class Manager
{
  public static final String PLUGINLIST_JSON_FILENAME = "pluginList.json";
  public static final String PLUGIN_EXTENTION = ".plugin";
  static final EXLogger logger = EXLogger.getInstance();
  private static Manager instance = null;
  /**
   * Guards the lazy creation of instance in getInstance.
   */
  private static Object lock = new Object();
  private Context context = null;
  private MicroKernelFramework framework = null;
  private ConnectivityManager connectivityManager;
  /**
   * Absolute path with no trailing separator; plugin file paths are appended directly, so they
   * must begin with a separator to land inside it.
   */
  protected String filesDir;
  private PluginUpdater updateStore = null;
  /**
   * Package-private so UpdateDownloadTask can start downloads through it.
   */
  PluginDownloader downloader = null;
  
  public Manager(Context context, MicroKernelFramework framework)
  {
    this.context = context;
    this.framework = framework;
    this.filesDir = this.context.getFilesDir().getAbsolutePath();
    this.updateStore = PluginUpdater.getInstance(this.context);
    this.downloader = PluginDownloader.getInstance(this.context);
    this.connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }
  
  /**
   * Copies the asset "<packageName>.plugin" to targetDir + that name; targetDir must end with a
   * separator because the two are joined directly. An IOException is only logged, so callers
   * cannot tell the copy failed.
   */
  public static void copyPlugin(String targetDir, String packageName, Context context)
  {
    String fileName = packageName + PLUGIN_EXTENTION;
    try
    {
      logger.d("copyPlugin, from ", fileName, " to ", targetDir);
      FileUtil.copyFile(context.getAssets().open(fileName), targetDir + fileName);
      return;
    }
    catch (IOException e)
    {
      logger.e("Fail to copy ", fileName, " to ", targetDir, e);
    }
  }
  
  /**
   * Later calls return the first instance and ignore their arguments.
   */
  public static Manager getInstance(Context context, MicroKernelFramework framework)
  {
    synchronized (lock)
    {
      if (instance == null) {
        instance = new Manager(context, framework);
      }
      return instance;
    }
  }
  
  public void cancelDownload()
  {
    this.downloader.cancel();
  }
  
  public void checkSinglePlugin(String pluginName, Context context, IUpdateNotifier notifier)
  {
    String jsonPath = this.updateStore.getPluginDir() + pluginName + ".json";
    ComponentInfo installedInfo = this.updateStore.getPluginInfo(pluginName);
    logger.d("Check plugin json file ", jsonPath);
    File jsonFile = new File(jsonPath);
    // With no installed info, stop; with no downloaded json, fall through to checking the installed
    // copy.
    if (installedInfo == null)
    {
      logger.e("Fail to get plugin info for ", pluginName);
      return;
    }
    if (jsonFile.exists())
    {
      JSONObject json = Json.getJsonFromFile(jsonFile);
      logger.d("checkSinglePlugin, json content=", json);
      ComponentInfo newInfo = ComponentInfo.fromJsonObject(json);
      // Only a strictly higher versionCode counts as an update; equal or lower falls through to
      // the installed-copy check.
      if (newInfo.versionCode > installedInfo.versionCode)
      {
        // A path that resolves outside filesDir, for example one containing "/../", is logged and
        // the notifier is not called.
        if (!isInsideFilesDir(newInfo.getFilePath()))
        {
          logger.e("Invalid plugin file path for ", pluginName);
          return;
        }
        // The last argument tells the notifier whether the new file is already present on disk.
        notifier.thereAreNewVersion(newInfo, new UpdateDownloadTask(this, context, newInfo, jsonFile, notifier), FileUtil.checkFileExist(this.filesDir + newInfo.getFilePath()));
        return;
      }
    }
    if (FileUtil.checkFileExist(this.filesDir + installedInfo.getFilePath()))
    {
      notifier.localIsRecent(installedInfo);
      return;
    }
    // With neither an update nor an installed file, the notifier is never called; the failure is
    // only logged.
    logger.e(this.filesDir + installedInfo.getFilePath() + " not exists");
  }
  
  public void init()
    throws PluginException
  {
    String listPath = this.updateStore.getPluginDir() + PLUGINLIST_JSON_FILENAME;
    try
    {
      File listFile = new File(listPath);
      // First run: the plugin dir and the list file are created from the copy bundled in assets.
      if (!listFile.exists())
      {
        File pluginDir = new File(this.updateStore.getPluginDir());
        if (!pluginDir.exists()) {
          pluginDir.mkdir();
        }
        logger.d("Copy ", PLUGINLIST_JSON_FILENAME, " from assets to ", listPath);
        FileUtil.copyFile(this.context.getAssets().open(PLUGINLIST_JSON_FILENAME), listPath);
      }
      Map<String, ComponentInfo> pluginList = this.updateStore.getPluginList();
      // If the list cannot be read, the asset copy is written again and read once more; a second
      // failure is only logged.
      if (pluginList == null)
      {
        logger.d("Copy ", PLUGINLIST_JSON_FILENAME, " from assets to ", listPath);
        FileUtil.copyFile(this.context.getAssets().open(PLUGINLIST_JSON_FILENAME), listPath);
        pluginList = this.updateStore.getPluginList();
      }
      if (pluginList == null)
      {
        logger.e("Fail to load plugin list from ", listPath);
      }
      else
      {
        // When the local list file exists, compare against the list bundled in assets
        Map<String, ComponentInfo> assetsList = !listFile.exists() ? pluginList : PluginUpdater.parsePluginList(this.context.getAssets().open(PLUGINLIST_JSON_FILENAME));
        Iterator<Map.Entry<String, ComponentInfo>> iterator = assetsList.entrySet().iterator();
        boolean listChanged = false;
        while (iterator.hasNext())
        {
          Map.Entry<String, ComponentInfo> entry = iterator.next();
          ComponentInfo assetsInfo = entry.getValue();
          // For package "com.a" this gives filesDir + "/com.a_microkernel", and currentPath
          // filesDir + "/com.a_microkernel/current/".
          String pluginDirName = File.separator + assetsInfo.getPackageName() + "_microkernel";
          String pluginParentPath = this.filesDir + pluginDirName;
          String currentPath = pluginParentPath + "/current/";
          File currentFile = new File(currentPath);
          // A missing current folder means the plugin is new here; if either folder cannot be
          // made, this plugin is skipped and the list is left unchanged for it.
          if (!currentFile.exists())
          {
            File pluginParent = new File(pluginParentPath);
            if (!pluginParent.exists())
            {
              if (!pluginParent.mkdir())
              {
                logger.e("Fail to make dir ", pluginParent.getAbsolutePath());
                continue;
              }
              logger.d("pluginParent mkdir success!");
            }
            if (!currentFile.mkdir())
            {
              logger.e("Fail to make dir ", currentFile.getAbsolutePath());
              continue;
            }
            logger.d("currentFile mkdir success!");
            listChanged = true;
            // The list entry is set before the copy, and copyPlugin only logs failures, so the
            // list is saved even if the file copy failed.
            pluginList.put(entry.getKey(), assetsInfo);
            copyPlugin(currentPath, assetsInfo.getPackageName(), this.context);
          }
          else
          {
            ComponentInfo installedInfo = pluginList.get(entry.getKey());
            // Assets win only with a strictly higher versionCode; the installed file is then
            // overwritten in place.
            if (installedInfo.versionCode < assetsInfo.versionCode)
            {
              logger.i("Plugin in assets is newer than in files sdkplugin");
              copyPlugin(currentPath, assetsInfo.getPackageName(), this.context);
              pluginList.put(entry.getKey(), assetsInfo);
              listChanged = true;
            }
          }
        }
        // The list is written back only when at least one entry was added or replaced.
        if (listChanged) {
          this.updateStore.savePluginList(pluginList);
        }
      }
    }
    catch (IOException e)
    {
      // An IOException stops the seeding loop, but the update check below still runs.
      logger.e("Fail to ", this.updateStore.getPluginDir(), PLUGINLIST_JSON_FILENAME, e);
    }
    SharedPreferences prefs = this.context.getSharedPreferences("checkSdkTime", Context.MODE_PRIVATE);
    long now = new Date().getTime();
    // With no stored time the default 0 makes the interval the whole current epoch time, so the
    // first check runs unless the configured interval is larger.
    long lastCheckTime = prefs.getLong("checkSdkTime", 0L);
    long interval = now - lastCheckTime;
    long checkInterval = Configuration.getCheckInterval();
    logger.d("Manager.init:Check update, Interval = ", interval, ", check interval=", checkInterval);
    // For example, 3 hours since the last check with a 24-hour interval skips the network check
    // entirely.
    if (interval < checkInterval)
    {
      logger.i("Interval ", interval, " < ", checkInterval);
    }
    else
    {
      NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
      boolean networkAvailable = false;
      // No active network gives a null NetworkInfo, which is treated as unavailable.
      if (networkInfo != null) {
        networkAvailable = networkInfo.isAvailable();
      }
      if (networkAvailable)
      {
        Map<String, ComponentInfo> pluginList = this.updateStore.getPluginList();
        int checkResult = this.updateStore.checkNewVersion(pluginList);
        logger.d("checkUpdate returns ", checkResult);
        // The time is saved only when checkNewVersion returns 0, so any other result is retried on
        // the next init.
        if (checkResult == 0) {
          prefs.edit().putLong("checkSdkTime", now).commit();
        }
      }
    }
  }
  
  public void loadPlugin(String pluginName)
  {
    ComponentInfo info = this.updateStore.getPluginInfo(pluginName);
    if (info == null)
    {
      logger.e("Fail to load plugin information,", pluginName);
      return;
    }
    // Each call registers a new FrameworkStateListener with the framework context.
    this.framework.getPluginContext().addFrameworkListener(new FrameworkStateListener(this));
    String pluginPath = FileUtil.changeExtensionName(this.filesDir + info.filePath);
    logger.d(pluginPath);
    String pluginDirName = File.separator + info.getPackageName() + "_microkernel";
    // Both the plugin file path and the package-derived folder must resolve inside filesDir, so a
    // package name containing ".." cannot move the work dir elsewhere.
    if (!isInsideFilesDir(info.filePath) || !isInsideFilesDir(pluginDirName))
    {
      logger.e("Invalid plugin file path for ", pluginName);
      return;
    }
    // The same "current" folder that init creates and fills.
    String workDir = this.filesDir + pluginDirName + "/current/";
    PluginLocation location = new PluginLocation(pluginPath, workDir);
    try
    {
      KernelPlugin plugin = new KernelPlugin(this.framework, location);
      this.framework.getPluginContext().installPlugin(plugin);
      plugin.launch();
      return;
    }
    catch (Exception e)
    {
      // Any exception from building, installing or launching the plugin leads to rollBack and a
      // log entry; nothing is thrown to the caller.
      rollBack();
      logger.e("Fail to load plugin ", pluginName, e);
    }
  }
  
  public void modifyPluginJsonByObj(ComponentInfo info)
  {
    this.updateStore.updatePluginInfo(info);
  }
  
  public void rollBack() {}
  
  /**
   * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
   * makes filesDir itself and siblings such as ".../files2" fail the check. An IOException while
   * resolving counts as outside.
   */
  private boolean isInsideFilesDir(String path)
  {
    try
    {
      String filesDirPath = new File(this.filesDir).getCanonicalPath();
      String resolvedPath = new File(this.filesDir + path).getCanonicalPath();
      return resolvedPath.startsWith(filesDirPath + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }
}
