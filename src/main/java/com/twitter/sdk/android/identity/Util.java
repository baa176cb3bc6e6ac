/*
 * Logging under the TwitterSDK tag, gated by debug and error loggability, plus helpers that detect
 * the main thread and post work to it through a Handler on the main Looper.
 */
package com.twitter.sdk.android.identity;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class Util
{
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void log(String msg) {
    if (Log.isLoggable("TwitterSDK", 3))
      Log.d("TwitterSDK", msg);
  }

  public static void logError(String msg, Throwable tr)
  {
    if (Log.isLoggable("TwitterSDK", 6))
      Log.e("TwitterSDK", msg, tr);
  }

  public static boolean isMainThread()
  {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static void postToMainThread(Runnable runnable) {
    mainHandler.post(runnable);
  }
}
