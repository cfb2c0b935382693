// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

public interface V2TIMDownloadCallback {
  void onProgress(V2TIMElem.V2ProgressInfo progressInfo);

  void onError(int code, String desc);

  void onSuccess();
}
