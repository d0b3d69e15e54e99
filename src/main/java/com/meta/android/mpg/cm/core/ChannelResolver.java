/*
 * Works out from the app's cache directory path whether the app runs in a sandboxed layout and, if
 * so, which package owns the data directory. Both results are kept in static fields. resolve must
 * run before isSandboxed or getChannelPackage return meaningful values; until then they return
 * false and null.
 */
package com.meta.android.mpg.cm.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class ChannelResolver {

  private static final String TAG = "c";
  private static String channelPackage;
  private static boolean sandboxed;
  private static boolean debugEnabled;

  /**
   * Removes the data-dir prefix and keeps the first path segment; for example,
   * /data/user/0/com.example.host/cache with the prefix /data/user/0/ gives com.example.host.
   */
  private static String extractPackageName(String path, String dataDir) {
    String newPath = path.replace(dataDir, "");
    Log.d(TAG, "path" + newPath);

    return newPath.split("/")[0];
  }

  public static void resolve(Context context) {
    String path = context.getCacheDir().getAbsolutePath();
    if (debugEnabled) {
      Log.d(TAG, "check path" + path);
    }
    // A path containing l/d is treated as sandboxed; any other path uses the app's own package
    // name.
    if (path != null && path.contains("l/d")) {
      if (debugEnabled) {
        Log.d(TAG, "inside");
      }
      sandboxed = true;
      String basePath;

      // Only the /data/data/ and /data/user/0/ prefixes are recognised; under any other prefix,
      // channelPackage keeps whatever value it already had.
      if (path.startsWith("/data/data/")) {
        basePath = "/data/data/";
        channelPackage = extractPackageName(path, basePath);
      } else if (path.startsWith("/data/user/0/")) {
        basePath = "/data/user/0/";
        channelPackage = extractPackageName(path, basePath);
      }

      // An empty or never-set result falls back to the app's own package name.
      if (TextUtils.isEmpty(channelPackage)) {
        channelPackage = context.getPackageName();
      } else {
        Log.d(TAG, "channelPackage" + channelPackage);
      }

    } else {
      sandboxed = false;
      channelPackage = context.getPackageName();
      Log.d(TAG, "channelPackage" + channelPackage);
      if (debugEnabled) {
        Log.d(TAG, "outside");
      }
    }
  }

  public static boolean isSandboxed() {
    return sandboxed;
  }

  public static String getChannelPackage() {
    return channelPackage;
  }
}
