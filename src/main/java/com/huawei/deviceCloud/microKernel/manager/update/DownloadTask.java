/*
 * Downloads one file over HTTP on its own thread and reports progress and outcome to an
 * IDownloadListener. The GET is sent through a ProxyUtil built from the owning PluginDownloader's
 * context. The body is then copied to savePath in 32K chunks, and the copy loop polls that
 * downloader's cancelled flag. Streams and the connection manager are closed before success is
 * reported. Failures are reported as -2 when no response came back and -1 for every other case.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import com.huawei.deviceCloud.microKernel.manager.update.info.AppDownloadInfo;
import com.huawei.deviceCloud.microKernel.util.ProxyUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadTask implements Runnable {

    private final String url;
    
    private final String savePath;
    
    private final IDownloadListener listener;

    /**
     * Supplies the Context for ProxyUtil and the cancelled flag checked during the copy; the flag
     * is shared with every other task from the same downloader.
     */
    final PluginDownloader downloader;

    DownloadTask(PluginDownloader downloader, final String url, final String savePath,
    		final IDownloadListener downloadListener) {
        this.downloader = downloader;
        this.url = url;
        this.savePath = savePath;
        this.listener = downloadListener;
    }

    @Override
    public final void run() {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        AppDownloadInfo appDownloadInfo = null;
        File apkFile = null;
        HttpResponse httpResponce;
        int contentLength = 0;
        // Example: a 100000-byte body read in full buffers takes four reads (3 × 32768 + 1696), so
        // downloading is called four times.
        int bufferSize = 32768; //缓存，32K
        // Set only when every byte announced by Content-Length arrived without a cancel; it
        // selects between success and the failure report in finally.
        boolean finished = false;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        
        try {
            HttpGet httpFile = new HttpGet(url);
            
            // 通过代理方式请求
            ProxyUtil proxy = new ProxyUtil(downloader.context);
		          httpResponce = proxy.getHttpResponce(url, httpClient, httpFile);
		          
            // These early returns happen before appDownloadInfo exists, so finally adds no second
            // failure report.
            if (httpResponce == null) {
                listener.failed(-2);
                return;
            }
            if (httpResponce.getStatusLine().getStatusCode() != 200) {
                listener.failed(-1);
                return;
            }
            
            // A missing Content-Length header or a non-numeric value throws a RuntimeException,
            // which the catch reports as failed(-1) because no progress object exists yet.
            contentLength = Integer.parseInt(
            		httpResponce.getFirstHeader("Content-Length").getValue());
            if (contentLength == 0) {
                listener.failed(-1);
                return;
            }

            apkFile = new File(savePath);
            if (!apkFile.exists()) {
                // An existing file is kept here and then overwritten from its start, because
                // FileOutputStream opens it without append.
                if (apkFile.createNewFile() == true) {
                    PluginDownloader.logger.d("apkFile create success!");
                }
            }

            appDownloadInfo = new AppDownloadInfo(contentLength);
        	
        	bis = new BufferedInputStream(httpResponce.getEntity()
        			.getContent());
        	bos = new BufferedOutputStream(new FileOutputStream(apkFile));
        	
        	byte[] readBytes = new byte[bufferSize];
            int readSize = 0;
            // The cancel flag is checked before each read, so a cancel takes effect between chunks
            // rather than in the middle of one.
            while (!downloader.cancelled && (readSize = bis.read(readBytes)) > 0) {
            	appDownloadInfo.downloadedSize += readSize;
            	bos.write(readBytes, 0, readSize);
               	listener.downloading(appDownloadInfo);
            }
            
            finished = !downloader.cancelled && appDownloadInfo.downloadedSize == contentLength; // a cancelled or short download fails below
        	
    	} catch (final RuntimeException | IOException e) {
        	PluginDownloader.logger.e("Fail to download plugin into ", savePath, e);
        	
        	if (appDownloadInfo == null) { // else the failure is reported below
	    		listener.failed(-1);
        	}
        	
        } finally {
        	if (bos != null) {
                try {
                	bos.close();
                } catch (IOException e) {
                	PluginDownloader.logger.e("Fail to close bos", e);
                }
        	}
        	if (bis != null) {
                try {
                	bis.close();
                } catch (IOException e) {
                	PluginDownloader.logger.e("Fail to close bis", e);
                }
        	}
        	// Runs on every path, including the early returns, so the client's connections are
        	// always released.
        	httpClient.getConnectionManager().shutdown();
        	if (!finished && appDownloadInfo != null) {
    			PluginDownloader.logger.d("Fail to download plugin from ", url, " into ", savePath);
    			listener.failed(-1);
        	}
        }
        
        // Reached only when no uncaught exception escaped; the listener then sees a closed,
        // complete file.
        if (finished) {
        	PluginDownloader.logger.d("Success to download plugin from ", url, " into ", savePath);
        	listener.success(appDownloadInfo); //在finally中关闭流后最后执行
        }
    }
}
