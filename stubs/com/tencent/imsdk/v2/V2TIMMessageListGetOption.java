// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

public class V2TIMMessageListGetOption {
  int getType;
  int count;
  V2TIMMessage lastMsg;
  String userID;

  public void setGetType(int getType) {
    this.getType = getType;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setLastMsg(V2TIMMessage lastMsg) {
    this.lastMsg = lastMsg;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }
}
