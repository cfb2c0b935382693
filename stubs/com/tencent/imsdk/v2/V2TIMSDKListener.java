// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
  public void onConnecting() {
  }

  public void onConnectSuccess() {
  }

  public void onConnectFailed(int code, String error) {
  }
}
