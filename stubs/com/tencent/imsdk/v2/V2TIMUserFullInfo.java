// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
  private final int role;
  private final int level;

  V2TIMUserFullInfo(String userID, String nickName, String faceUrl, int role, int level) {
    super(userID, nickName, faceUrl);
    this.role = role;
    this.level = level;
  }

  public int getRole() {
    return role;
  }

  public int getLevel() {
    return level;
  }
}
