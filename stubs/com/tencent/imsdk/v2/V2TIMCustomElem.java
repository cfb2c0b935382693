// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
  private final byte[] data;

  V2TIMCustomElem(byte[] data) {
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }
}
