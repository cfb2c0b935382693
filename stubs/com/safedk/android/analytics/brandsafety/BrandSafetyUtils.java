// Stand-in for SafeDK (ad monitoring, not rebuilt here): only what this module calls.
// Ad-click detection does nothing here.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
  public static void detectAdClick(Intent intent, String sdkPackage) {
  }
}
