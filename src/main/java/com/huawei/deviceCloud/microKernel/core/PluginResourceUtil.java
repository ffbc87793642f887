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
  public static InputStream openResource(KernelPlugin plugin, String name)
    throws IOException
  {
    // A file that is not a zip throws an IOException here.
    ZipFile zipFile = new ZipFile(plugin.getLocation().getFilePath());
    try
    {
      ZipEntry entry = zipFile.getEntry(name);
      if (entry == null) {
        // A missing entry raises FileNotFoundException rather than giving null.
        throw new FileNotFoundException(name + " not in " + zipFile.getName());
      }
      InputStream in = zipFile.getInputStream(entry);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) > 0) {
        out.write(buffer, 0, count);
      }
      // Copied into memory because the zip is closed in finally; a stream over the zip would be
      // unreadable afterwards.
      return new ByteArrayInputStream(out.toByteArray());
    }
    finally
    {
      zipFile.close();
    }
  }

  /**
   * The app's resource of that name and type, 0 when there is none.
   */
  public static int findResourceId(Context context, String name, String type)
  {
    // Looks only in the app's own package, not in any plugin file.
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
}
