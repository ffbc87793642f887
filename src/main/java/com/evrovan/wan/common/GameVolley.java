/*
 * Holds one process-wide Volley request queue and sets up the image cache alongside it. init must
 * run before getRequestQueue or any transaction constructor, which throw IllegalStateException
 * otherwise. Transactions read isDebugMode to choose between their develop and basic URLs.
 */
package com.evrovan.wan.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evrovan.wan.common.cache.ImageCacheManager;

public class GameVolley {
    /**
     * RequestQueue 是起到执行请求的管道作用,通过RequestQueue 来管理请求队列
     */
    private static RequestQueue mRequestQueue;

    /**
     * debug模式,true之后访问debug环境地址
     */
    public static boolean isDebugMode = false;

    private GameVolley() {
    }

    /**
     * 取消request请求
     */
    public static void cancel(Context context) {
        if (mRequestQueue != null) {
            // Volley cancels every queued request whose tag equals this context, so requests with
            // other tags keep running.
            mRequestQueue.cancelAll(context);
        }
    }

    /**
     * Returns instance of RequestQueue.
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static void init(Context ctx) {
        // Only the first call builds the queue and sets up the image cache; later calls change
        // nothing, even with another context.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(ctx);
            // The cache limit of 10485760 bytes is exactly 10 × 1024 × 1024.
            ImageCacheManager.getInstance().init(
                    ctx,
                    ctx.getPackageCodePath(),              /** 缓存文件名称 */
                    10485760,                              /** 缓存最大容量(10m) */
                    Bitmap.CompressFormat.PNG,             /** 压缩格式 */
                    100);                                  /** 压缩率，用于 Bitmap.compress */
        }
    }
}
