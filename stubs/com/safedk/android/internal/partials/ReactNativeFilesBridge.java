// Stand-in for SafeDK (ad monitoring, not rebuilt here): only what this module calls.
package com.safedk.android.internal.partials;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ReactNativeFilesBridge {
  public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
    return new FileInputStream(path);
  }
}
