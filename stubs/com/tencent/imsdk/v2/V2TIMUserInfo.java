// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
  final String userID;
  final String nickName;
  final String faceUrl;

  V2TIMUserInfo(String userID, String nickName, String faceUrl) {
    this.userID = userID;
    this.nickName = nickName;
    this.faceUrl = faceUrl;
  }

  public String getUserID() {
    return userID;
  }

  public String getNickName() {
    return nickName;
  }

  public String getFaceUrl() {
    return faceUrl;
  }
}
