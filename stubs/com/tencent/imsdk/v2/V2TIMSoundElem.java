// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
  String uuid;
  private final int duration;

  V2TIMSoundElem(int duration) {
    this.duration = duration;
  }

  public String getUUID() {
    return uuid;
  }

  public int getDuration() {
    return duration;
  }

  /** Writes the uploaded bytes to the path. */
  public void downloadSound(String path, V2TIMDownloadCallback callback) {
    StandInCloud.download(uuid, path, callback);
  }
}
