/*
 * Keeps the on-device plugin catalogue and asks a server for newer plugin versions. The catalogue
 * is pluginList.json in the app's SDKPlugin files directory: a "plugins" array plus an optional
 * top-level SDKVersionCode. The static loaders turn it, or a stream, into maps keyed by package
 * name, and the instance methods read entries from it or rewrite it. checkNewVersion copies the
 * caller's plugins into pluginList and starts checkRunnable on a new thread. requestUpdateList
 * posts device rules and that list to a URL, and handleUpdateResponse writes a separate
 * <package>.json for each plugin the server offers at a higher version.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.config.Configuration;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.EXLogger;
import com.huawei.deviceCloud.microKernel.util.FileUtil;
import com.huawei.deviceCloud.microKernel.util.HttpUtil;
import com.huawei.deviceCloud.microKernel.util.Json;
import com.huawei.deviceCloud.microKernel.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PluginUpdater {
	
    static final EXLogger logger = EXLogger.getInstance();
    
    private static PluginUpdater instance = null;
    private static Object lock = new Object();

    /** refer to PluginUpdater#requestUpdateList */
    public Context context = null;

    /**
     * Refilled by every checkNewVersion call with a non-empty map, even when that call then
     * returns -2 or -3; requestUpdateList sends these entries.
     */
    public List<ComponentInfo> pluginList = new ArrayList<ComponentInfo>();

    /**
     * Read once from Configuration when the singleton is built.
     */
    String checkUrl = Configuration.getCheckUrl();

    /** check whether checking, if true then wait, avoid multi-thread cast in PluginUpdater#checkNewVersion(Map) */
    public boolean checking = false;
    
    /** 
     *  {@link PluginUpdater#updatePluginInfo(ComponentInfo)}
     *  {@link PluginUpdater#getPluginList}
     *  {@link PluginUpdater#getPluginInfo(String)}
     */
    private String pluginDir = null;
    
    /**
     * One CheckTask bound to this updater; every check thread started by checkNewVersion runs this
     * same object.
     */
    private Runnable checkRunnable = new CheckTask(this);
    
    private PluginUpdater(Context context) {
    	this.context = context;
        // Every catalogue path is built by appending a file name to this value, so the trailing
        // separator is required.
        this.pluginDir = context.getFilesDir().getAbsolutePath() + File.separator
        			+ "SDKPlugin" + File.separator;
    }
    
    /* singleton */
    public static PluginUpdater getInstance(Context context) {
        // The first Context passed in is kept and fixes pluginDir; later arguments are ignored.
        synchronized (lock) {
            if (instance == null) {
                instance = new PluginUpdater(context);
            }
            return instance;
        }
    }
    

    /** 
     * Parse json input stream to Map
     * @param in InputStream
     * @return Map<String, ComponentInfo>, pkgName to componentInfo
     */
    public static final Map<String, ComponentInfo> parsePluginList(InputStream in) {
    	
    	// The result is never null: missing JSON, a missing "plugins" key or a parse error all
    	// give an empty or partial map.
    	Map<String, ComponentInfo> pluginList = new HashMap<String, ComponentInfo>();
    	
    	try {
			JSONObject pluginListJson = Json.inputStream2Json(in);
			if (pluginListJson == null || !pluginListJson.has("plugins")) {
				return pluginList;
			}
			JSONArray plugins = pluginListJson.optJSONArray("plugins");
			for (int i = 0; i < plugins.length(); i++) {
				ComponentInfo componentInfo = ComponentInfo
						.fromJsonObject(plugins.getJSONObject(i));
				// Keyed by package name, so a later duplicate replaces an earlier one; entries put
				// before a JSONException are kept.
				pluginList.put(componentInfo.getPackageName(), componentInfo);
			}
		} catch (JSONException e) {
			logger.e("Fail to parse plugin list file stream", e);
		}
		return pluginList;
    }
    
    /** 
     * Safe read Json from file
     * @param file json file configuration
     * @return JSONObject
     */
	private static JSONObject readJsonFile(final File file) {
		JSONObject pluginListJson = null;
        // A missing file, or one that cannot be opened, returns null, which callers treat as
        // having no catalogue.
        if (!file.exists()) {
            logger.e("File " + file.getAbsolutePath() + " not exists");
        } else {
        	try {
				pluginListJson = Json.inputStream2Json(new FileInputStream(file));
			} catch (FileNotFoundException e) {
				logger.e("Fail to read file ", file.getAbsolutePath(), e);
			}
        }
		return pluginListJson;
	}

    /**
     * Get ComponentInfo list from the given plugin list file
     * 
     * @return Map<String, ComponentInfo>, or null when the file has no plugins or can't be parsed
     * @throws PluginException when configuration is not valid
     * 
     */
	private static Map<String, ComponentInfo> loadPluginList(final File file) throws PluginException {

    	Map<String, ComponentInfo> pluginList = new HashMap<String, ComponentInfo>();
    	
    	try {
    		JSONObject pluginListJson = readJsonFile(file);
    		// Unlike parsePluginList, this returns null instead of an empty map when the file is
    		// missing, has no "plugins" key or fails to parse.
    		if (pluginListJson == null || !pluginListJson.has("plugins")) {
    			pluginList = null;
    		} else {
				JSONArray plugins = pluginListJson.optJSONArray("plugins");
				int count = plugins.length();
				for (int i = 0; i < count; i++) {
					ComponentInfo componentInfo = ComponentInfo
							.fromJsonObject(plugins.getJSONObject(i));
					// A single entry with an empty package or version name, or a componentID or
					// versionCode of 0 or less, rejects the whole file instead of being skipped.
					// Every entry returned therefore has versionCode of at least 1.
					if (componentInfo.getPackageName().equals("") || componentInfo.componentID <= 0 
							|| componentInfo.versionCode <= 0 || componentInfo.versionName.equals("")) {
						throw new PluginException(componentInfo.getPackageName() + " is not a valid plugin config");
					}
					pluginList.put(componentInfo.getPackageName(), componentInfo);
				}
    		}
		} catch (JSONException e) {
			logger.e("Fail to parse plugin list file ", file.getAbsolutePath(), e);
			pluginList = null;
		}

		return pluginList;
	}
	
    /**
     * <pre>
     * 解析升级版本RESPONSE
     * 
     * 升级RESPONSE格式 JSON 如下:
     * 
     * {
	  "status": 0,
	  "components": [
	    {
	      "name": "component_a",
	      "version": 1,
	      "url":
	    },
	    {
	      "name": "component_b",
	      "version": 2,
	      "url":
	    }
	  ]
	}
	
     * </pre>
     * 
     * @param responseStr HTTP_RESPONCE
     */
    private void handleUpdateResponse(final String responseStr) {
    	try {
        	
            // An empty or non-JSON response throws JSONException here, which is logged and ends
            // handling without changes.
            JSONObject resObj = new JSONObject(responseStr);
            if (!resObj.has("status")) {
            	logger.i("responseStr is not a valid json, or there are no status");
            	return;
            }
			int status = resObj.getInt("status");
			logger.d("getAppNewVersionLst, status=" + status);
			// Only status 0 counts as success; any other value ends handling.
			if (status != 0) {
				logger.i("Status is not success, status=", status);
				return;
			}
			if (!resObj.has("components")) {
				logger.i("There are no components in response");
				return;
			}
			JSONArray componentsArr = resObj.optJSONArray("components");
			int comLen = componentsArr.length();
			
			// A server entry is applied only if its package is already in the local
			// pluginList.json; a PluginException from here aborts every update in the response.
			Map<String, ComponentInfo> pluginList = getPluginList();
			
			for (int i = 0; i < comLen; i++) {
				JSONObject appObj = componentsArr.getJSONObject(i);
				// optInt gives 0 when version is absent. Local versions are at least 1, so such
				// entries are always skipped below.
				int newVersionCode = appObj.optInt("version");
				String packageName = appObj.optString("name");
				
				ComponentInfo pluginObj = pluginList.get(packageName);
				if (pluginObj == null) {
					logger.w("Plugin ", packageName, " not in local list");
					continue;
				}
				// Example: local versionCode 3 and server version 5 updates the entry; a server
				// version of 3 or lower is skipped.
				if (newVersionCode <= pluginObj.versionCode) {
					logger.i("Plugin ", packageName, " not updated, local version=",
							pluginObj.versionCode, ", server version=", newVersionCode);
					continue;
				}
				
				logger.d("pluginObj : ", pluginObj );
				
				// The stored URL is the server url with "full/" appended, so a url ending in
				// "/pkg/" becomes ".../pkg/full/".
				pluginObj.downloadURL = appObj.optString("url") + "full/";
				pluginObj.versionCode = newVersionCode;
				if (!appObj.has("versionName")) {
					// Without a server versionName, one is built from the package and code, for
					// example "com.example.plugin1 5".
					pluginObj.versionName = packageName + " " + Integer.toString(newVersionCode);
				} else {
					pluginObj.versionName = appObj.optString("versionName");
				}
				
				// The update is written to a separate <packageName>.json in pluginDir; this method
				// leaves pluginList.json unchanged.
				FileUtil.writeFile(pluginDir, packageName + ".json", pluginObj.toJsonString());
			}
			
		} catch (JSONException e) {
			logger.e("Fail to getAppNewVersionLst", e);
        } catch (PluginException e) {
        	logger.e("Fail to getPluginList", e);
		}
    }
    
    /** 
     * Safe load Json from file pluginList.json
     * @return JSONObject
     * @see PluginUpdater#readJsonFile(File)
     */
    private JSONObject loadPluginListJson() {
    	File file = new File(pluginDir + "pluginList.json");
    	return readJsonFile(file);
    }
	
	/**
     * Start a thread to check new version
     * @param pluginPkgs Map, pkgName to componentInfo
     * @return checkResult RESULT_CHECK
     */
    public final synchronized int checkNewVersion(Map<String, ComponentInfo> pluginPkgs) {

		// Results: 0 means the check thread started, -2 no network, -3 a check is already marked
		// as running, -4 a null or empty map.
		int checkResult = 0;

		if (pluginPkgs == null || pluginPkgs.size() <= 0) {
			// 参数不合法直接返回
			logger.e("Invalid parameter in checkNewVersion");
			checkResult = -4;
		} else {
			// pluginList is replaced before the network and checking tests, so it changes even
			// when -2 or -3 is returned.
			pluginList.clear();
			for (Entry<String, ComponentInfo> entry : pluginPkgs.entrySet()) {
				this.pluginList.add(entry.getValue());
			}
			
			if (-1 == Util.getAvailableNetwork(context)) {
				// 网络不可用直接返回
				logger.d("no network,can not check new version.");
				checkResult = -2;
			} else {
				// The test and set of checking both happen inside this synchronized method, so two
				// concurrent calls cannot both start a thread.
				if (!checking) {
					checking = true;
					logger.d("checkNewVersion,begin.");
					new Thread(checkRunnable).start();
					checkResult = 0;
				} else {
					logger.d(" wait checkNewVersion");
					checkResult = -3;
				}
			}
		}

		return checkResult;
	}

    /** @return pluginDir {@link PluginUpdater#pluginDir} */
    public final String getPluginDir() {
        return pluginDir;
    }
    
    /**
     *  modify file when the member of the object has been changed
     * @param componentInfo
     */
    public final void updatePluginInfo(ComponentInfo componentInfo) {
    	try {
    		JSONObject pluginListJson = loadPluginListJson();
			if (pluginListJson == null || !pluginListJson.has("plugins")) {
				logger.e("Fail to parse json config file");
				return;
			}
			JSONArray plugins = pluginListJson.optJSONArray("plugins");
			int count = plugins.length();
			for (int i = 0; i < count; i++) {
				ComponentInfo pluginInfo = ComponentInfo
						.fromJsonObject(plugins.getJSONObject(i));
				// Only the first entry whose package name matches, ignoring case, is replaced, and
				// then the whole file is rewritten. With no match, nothing is written.
				if (componentInfo.getPackageName().equalsIgnoreCase(pluginInfo.getPackageName())) {
					JSONObject componentInfoJson = componentInfo.toJsonObject();
					// If toJsonObject returns null, the old entry stays but the file is still
					// rewritten with unchanged content.
					if (componentInfoJson != null) {
						plugins.put(i, componentInfoJson);
					}
					String pluginListStr = pluginListJson.toString();
					FileUtil.writeFile(pluginDir, "pluginList.json", pluginListStr);
					return;
				}
			}
		} catch (JSONException e) {
			logger.e("Fail to modifyPluginJsonByObj", e);
		}
    }
      
    /**
     * <pre>
     * 获取检查版本
     * 
     * 请求格式json如下:
     * 
     * {
		  "rules": {
		    "DeviceName": "vns",
		    "IMEI": "xxx",
		    "FirmWare": "1.0.0",
		    "OS": "16",
		    "Language": "zh-cn",
		    "PLMN": "46002",
		    "SDKVersionCode":"1000" 
		  },
		  "components": [
		    {
		    "componentID": "100",
		    "PackageName": "com.example.plugin1",
		    "PackageVersionCode": "1",
		    "PackageVersionName":"v1"
		    },
		    {
		    "componentID": "200",
		    "PackageName": "com.example.plugin2",
		    "PackageVersionCode": "2",
		    "PackageVersionName":"v2"
		    },
		  ]
		}
     * </pre>
     * 
     * @param url pluginUpdateUrl
     */
    public final void requestUpdateList(final String url) {
    	
        // No request is sent when checkNewVersion has not filled pluginList.
        if (pluginList == null || pluginList.size() <= 0) {
        	logger.w("There are no mPackageNameLst");
        	return;
        }
        
    	try {
            String deviceModel = Util.getDeviceMode();
            String imei = Util.getDeviceId(context);
            String version = Util.getFirmWare();
            String language = Util.getTelephoneLanguage();
            int osver = Util.getDeviceSDKVersion();
            String plmn = Util.getDeviceIMSI(context);
            String si = "";
            // PLMN is the first five characters of the IMSI; a shorter IMSI is sent whole, and a
            // missing one becomes the empty string.
            if (null != plmn) {
                if (plmn.length() > 5) {
                	plmn = plmn.substring(0, 5);
                } 
            } else {
            	plmn = si;
            }

            Map<String, String> httpHeader = new HashMap<String, String>();
            httpHeader.put("content-type", "text/json;charset=utf-8");
            
            JSONObject checkUpdateObj = new JSONObject();
			JSONObject rulesObj = new JSONObject();
            JSONArray componentsArr = new JSONArray();
            rulesObj.put("DeviceName", deviceModel);
			rulesObj.put("IMEI", imei);
			rulesObj.put("FirmWare", version);
			rulesObj.put("OS", Integer.toString(osver));
			rulesObj.put("Language", language);
			rulesObj.put("PLMN", plmn);
			
			JSONObject proEntryObj = loadPluginListJson();
			// Taken from the top level of pluginList.json; it defaults to 0 when the file or the
			// key is missing.
			int clientSDKVersionCode = 0;
			if (proEntryObj != null && proEntryObj.has("SDKVersionCode")) {
				clientSDKVersionCode = proEntryObj.optInt("SDKVersionCode");
			}
			rulesObj.put("SDKVersionCode", Integer.toString(clientSDKVersionCode));
			
			for (ComponentInfo pluginInfo : pluginList) {
				
                JSONObject appObj = new JSONObject();
                // Numeric fields are sent as strings, matching the documented request format.
                appObj.put("componentID", Integer.toString(pluginInfo.componentID));
                appObj.put("PackageName", pluginInfo.getPackageName());
                appObj.put("PackageVersionCode", Integer.toString(pluginInfo.versionCode));
                appObj.put("PackageVersionName", pluginInfo.versionName);
                componentsArr.put(appObj);
			}
			
			checkUpdateObj.put("rules", rulesObj);
			checkUpdateObj.put("components", componentsArr);
			
			logger.i("Get plugin update list, request:\n", checkUpdateObj.toString());
            
            HttpUtil util = new HttpUtil(context);
            StringBuffer result = new StringBuffer();
            // result is passed to post, and its text is parsed afterwards. An empty result ends as
            // a logged JSONException inside handleUpdateResponse.
            util.post(url, httpHeader, checkUpdateObj.toString(), result);
            logger.d("getNewVersion,http post complete. check result: " + result);
            handleUpdateResponse(result.toString());
        } catch (Exception e) {
            logger.d("check new Version error:", e);
        }
    }

    /** Get ComponentInfo from config file through packageName
     * @param packagName
     * @return ComponentInfo matched packageName
     */
	public final ComponentInfo getPluginInfo(String packagName) {
		ComponentInfo pluginInfo = null;
		try {
			JSONObject pluginListJson = loadPluginListJson();
			if (pluginListJson == null || !pluginListJson.has("plugins")) {
				return pluginInfo;
			}
			JSONArray packageJsonArray = pluginListJson.optJSONArray("plugins");
			int arraylen = packageJsonArray.length();
			for (int i = 0; i < arraylen; i++) {
				// Matches on the "packageName" key, ignoring case; returns the first match, or
				// null when none matches or the catalogue is missing.
				String pkgName = packageJsonArray.getJSONObject(i).optString("packageName");
				if (pkgName.equalsIgnoreCase(packagName)) {
					pluginInfo = ComponentInfo.fromJsonObject(packageJsonArray.getJSONObject(i));
					break;
				}
			}
		} catch (JSONException e) {
			logger.e("Fail to load plugininfo,", packagName, e);
		}
		return pluginInfo;
	}

    /** Get the complete ComponentInfo list
     * @return Map<String, ComponentInfo>
     * @see PluginUpdater#loadPluginList(File)
     * @see PluginUpdater#loadPluginListJson()
     */
    public final Map<String, ComponentInfo> getPluginList() throws PluginException {
    	// Can return null (see loadPluginList) or throw when an entry fails validation.
    	File file = new File(pluginDir + "pluginList.json");
    	return loadPluginList(file);
    }
	
    /** Save ComponentInfo list to local file
     * @param map Map<String, ComponentInfo>, pkgName to componentInfo
     * @return boolean true for success
     */
    public final boolean savePluginList(Map<String, ComponentInfo> map) {
    	boolean result = false;
		try {
			// Other top-level keys of the existing file, such as SDKVersionCode, are kept. Only
			// "plugins" is replaced, with the map's values in its iteration order.
			JSONObject pluginListJson = loadPluginListJson();
			if (pluginListJson == null) {
				pluginListJson = new JSONObject();
			}
			JSONArray packageJsonArray = new JSONArray();
			for (Entry<String, ComponentInfo> entry : map.entrySet()) {
				ComponentInfo componentInfo = entry.getValue();
				packageJsonArray.put(componentInfo.toJsonObject());
			}
			pluginListJson.put("plugins", packageJsonArray);
			String configFileStr = pluginListJson.toString();
			logger.d("Save plugin list:", configFileStr);
			FileUtil.writeFile(pluginDir, "pluginList.json", configFileStr);
			// true means the JSON was built and writeFile returned without throwing.
			result = true;
		} catch (JSONException e) {
			logger.e("Fail to save plugin list", e);
		}
		return result;
	}
    
}
