// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
  final List<V2TIMImage> imageList = new ArrayList<>();

  public List<V2TIMImage> getImageList() {
    return imageList;
  }

  public static class V2TIMImage {
    private final String uuid;

    V2TIMImage(String uuid) {
      this.uuid = uuid;
    }

    public String getUUID() {
      return uuid;
    }

    /** Writes the uploaded bytes to the path. */
    public void downloadImage(String path, V2TIMDownloadCallback callback) {
      StandInCloud.download(uuid, path, callback);
    }
  }
}
