// Stand-in for the host app's com.reactlibrary.utils.FileUtils: copies a Uri's bytes into a file.
package com.reactlibrary.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
  /** Copies what the Uri holds into the file; on failure it logs and leaves no file behind. */
  public static void copy(Context context, Uri uri, File file) {
    try (InputStream in = context.getContentResolver().openInputStream(uri);
         OutputStream out = new FileOutputStream(file)) {
      in.transferTo(out);
    } catch (IOException | RuntimeException e) {
      e.printStackTrace();
      file.delete();
    }
  }
}
