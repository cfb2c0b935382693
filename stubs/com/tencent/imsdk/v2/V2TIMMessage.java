// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
// A message answers from what the cloud stored; who is "self" depends on the user logged in on this device.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
  public static final int V2TIM_ELEM_TYPE_NONE = 0;
  public static final int V2TIM_ELEM_TYPE_TEXT = 1;
  public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
  public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
  public static final int V2TIM_ELEM_TYPE_SOUND = 4;
  public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;

  String msgID;
  long seq;
  long timestamp;
  String sender;
  String receiver;
  int status;
  int elemType = V2TIM_ELEM_TYPE_NONE;
  String mediaPath;
  V2TIMTextElem textElem;
  V2TIMCustomElem customElem;
  V2TIMImageElem imageElem;
  V2TIMSoundElem soundElem;
  V2TIMOfflinePushInfo offlinePushInfo;

  public String getMsgID() {
    return msgID;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getSender() {
    return sender;
  }

  public String getNickName() {
    V2TIMUserInfo profile = StandInCloud.profile(sender);
    return profile == null ? null : profile.getNickName();
  }

  public String getFriendRemark() {
    return null;
  }

  public String getFaceUrl() {
    V2TIMUserInfo profile = StandInCloud.profile(sender);
    return profile == null ? null : profile.getFaceUrl();
  }

  /** The other party of the conversation, seen from the user logged in on this device. */
  public String getUserID() {
    return isSelf() ? receiver : sender;
  }

  public boolean isSelf() {
    return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
  }

  public int getStatus() {
    return status;
  }

  public int getElemType() {
    return elemType;
  }

  public V2TIMTextElem getTextElem() {
    return textElem;
  }

  public V2TIMCustomElem getCustomElem() {
    return customElem;
  }

  public V2TIMImageElem getImageElem() {
    return imageElem;
  }

  public V2TIMSoundElem getSoundElem() {
    return soundElem;
  }

  public V2TIMOfflinePushInfo getOfflinePushInfo() {
    return offlinePushInfo;
  }
}
