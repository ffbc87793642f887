/*
 * Keeps process-wide image cache settings, meaningful only after init has run.
 */
package com.evrovan.wan.common.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Keeps the settings of the process's image cache, whose folder lies under the app's cache folder.
 */
public class ImageCacheManager {

    /**
     * Created eagerly; getInstance returns this same object on every call.
     */
    private static final ImageCacheManager instance = new ImageCacheManager();

    private File cacheDir;
    private int maxSize;
    private Bitmap.CompressFormat compressFormat;
    private int quality;

    private ImageCacheManager() {
    }

    public static ImageCacheManager getInstance() {
        return instance;
    }

    public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat, int quality) {
        this.cacheDir = new File(context.getCacheDir(), uniqueName);
        // Creates any missing parent folders; a folder that already exists is left as is.
        this.cacheDir.mkdirs();
        this.maxSize = cacheSize;
        this.compressFormat = compressFormat;
        this.quality = quality;
    }
}
