package com.huawei.deviceCloud.microKernel.core;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Resources of a plugin's file, and of the app.
 */
public final class PluginResourceUtil
{
  private PluginResourceUtil() {}

  /**
   * The named entry of the plugin's file, read whole.
   */
  public static InputStream openResource(KernelPlugin paramKernelPlugin, String paramString)
    throws IOException
  {
    ZipFile localZipFile = new ZipFile(paramKernelPlugin.getLocation().getFilePath());
    try
    {
      ZipEntry localZipEntry = localZipFile.getEntry(paramString);
      if (localZipEntry == null) {
        throw new FileNotFoundException(paramString + " not in " + localZipFile.getName());
      }
      InputStream localInputStream = localZipFile.getInputStream(localZipEntry);
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      byte[] arrayOfByte = new byte[8192];
      int i;
      while ((i = localInputStream.read(arrayOfByte)) > 0) {
        localByteArrayOutputStream.write(arrayOfByte, 0, i);
      }
      return new ByteArrayInputStream(localByteArrayOutputStream.toByteArray());
    }
    finally
    {
      localZipFile.close();
    }
  }

  /**
   * The app's resource of that name and type, 0 when there is none.
   */
  public static int findResourceId(Context paramContext, String paramString1, String paramString2)
  {
    return paramContext.getResources().getIdentifier(paramString1, paramString2, paramContext.getPackageName());
  }
}
