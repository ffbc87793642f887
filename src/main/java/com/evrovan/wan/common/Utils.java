/*
 * Reports the free space on external storage and whether that storage is mounted.
 */
package com.evrovan.wan.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class Utils {
    public static long getSDFreeSize() {
        //取得sd卡文件路径
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();                //一个block 占用的字节数
        // Integer division truncates the result: 262144 free blocks of 4096 bytes give 1073741824
        // bytes, and /1024/1024 gives 1024 MB, while less than one MB gives 0.
        long freeBlocks = sf.getAvailableBlocks();        //可使用的block 数
        //返回SD卡空闲大小
        return freeBlocks * blockSize / 1024 / 1024;        //单位MB
    }

    public static boolean sdCardAvailable() {
        // True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
