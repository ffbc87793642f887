/*
 * Starts one DownloadTask thread per download request. All tasks share one instance-wide cancel
 * flag that each of them polls while copying.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.util.EXLogger;

public final class PluginDownloader {
	
	static final EXLogger logger = EXLogger.getInstance();
    
    private static PluginDownloader instance = null;
    private static Object lock = new Object();
    
    /** {@link PluginDownloader#cancel()} */
    volatile boolean cancelled = false;
    
    public Context context = null;

	private PluginDownloader(Context context) {
        this.context = context;
    }
    
    /* singleton */
    public static PluginDownloader getInstance(Context context) {
        // The first Context passed in is kept; later calls return the existing instance and ignore
        // their argument.
        synchronized (lock) {
            if (instance == null) {
                instance = new PluginDownloader(context);
            }
            return instance;
        }
    }

    /**
     * Cancel downloading operations
     */
    public final void cancel() {
        // Stops every task started from this instance, because they all read this one volatile
        // flag.
        cancelled = true;
    }
    
    /**
     * Start to download
     * @param url
     * @param savePath
     * @param downloadListener
     * 
     */
    public final void downloadPlugin(String url, String savePath, IDownloadListener downloadListener) {
    	
    	logger.i("Download from ", url, ", save to ", savePath);
    	if (url == null || savePath == null || downloadListener == null) {
    		logger.w("downloadPlugin, Invalid parameters");
    	} else {
			// Cleared before the new thread starts, so an earlier cancel() does not stop it; tasks
			// still running also see the cleared flag.
			cancelled = false;
			new Thread(new DownloadTask(this, url, savePath, downloadListener)).start();
    	}
	    
	}
    
}
