package com.huawei.deviceCloud.microKernel.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the plugin kernel.
 */
public final class FileUtil {

    static final EXLogger logger = EXLogger.getInstance();

    /** The extension DexClassLoader takes for a plugin file. */
    public static final String LOADABLE_EXTENSION = ".apk";

    private FileUtil() {
    }

    /**
     * Writes text as UTF-8 into dir/name, making the folder; a failure is logged.
     */
    public static void writeFile(String dir, String name, String text) {
        // If the folder can't be made, the write below fails and is logged.
        new File(dir).mkdirs();
        try {
            // Replaces any existing file with the whole text.
            copyFile(new ByteArrayInputStream(text.getBytes("UTF-8")), new File(dir, name).getPath());
        } catch (IOException e) {
            logger.e("Fail to write ", name, " into ", dir, e);
        }
    }

    /**
     * Copies the stream into the file at path, and closes the stream.
     */
    public static void copyFile(InputStream in, String path) throws IOException {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file.
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The input is closed even when opening the output fails.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Copies the plugin file to the same path with the extension the class loader takes, and
     * returns that path; the original file stays.
     */
    public static String changeExtensionName(String path) {
        // Replaces the last extension: "/a/b.zip" gives "/a/b.apk". A path with no '.' throws
        // StringIndexOutOfBoundsException.
        String loadable = path.substring(0, path.lastIndexOf('.')) + LOADABLE_EXTENSION;
        try {
            copyFile(new FileInputStream(path), loadable);
        } catch (IOException e) {
            logger.e("Fail to copy ", path, " to ", loadable, e);
        }
        // Returned whether or not the copy succeeded.
        return loadable;
    }
}
