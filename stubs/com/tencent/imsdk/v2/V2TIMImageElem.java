// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
  public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;

  final List<V2TIMImage> imageList = new ArrayList<>();

  public List<V2TIMImage> getImageList() {
    return imageList;
  }

  public static class V2TIMImage {
    private final String uuid;
    private final int type;
    private final int size;
    private final int width;
    private final int height;

    V2TIMImage(String uuid, int type, int size, int width, int height) {
      this.uuid = uuid;
      this.type = type;
      this.size = size;
      this.width = width;
      this.height = height;
    }

    public String getUUID() {
      return uuid;
    }

    public int getType() {
      return type;
    }

    public int getSize() {
      return size;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }

    /** Writes the uploaded bytes to the path. */
    public void downloadImage(String path, V2TIMDownloadCallback callback) {
      StandInCloud.download(uuid, path, callback);
    }
  }
}
