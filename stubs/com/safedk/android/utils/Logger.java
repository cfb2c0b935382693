// Stand-in for SafeDK (ad monitoring, not rebuilt here): only what this module calls.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
  public static void d(String message) {
    Log.d("SafeDK", message);
  }
}
