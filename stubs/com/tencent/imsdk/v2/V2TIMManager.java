// Stand-in for the IM SDK (its cloud cannot be had here): only what this module calls.
// V2TIMManager is this device: it starts, logs one user in, sends through StandInCloud and hands messages
// for the logged-in user to its listeners. Its message and conversation managers are the same object.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every callback and listener call here runs on the calling thread before the method returns,
 * whereas the SDK answers later; a sent message reaches this object's own listeners only when its
 * receiver is the user logged in here.
 */
public class V2TIMManager {
  public static final int V2TIM_STATUS_LOGINED = 1;
  public static final int V2TIM_STATUS_LOGOUT = 3;
  static final int ERR_NOT_LOGGED_IN = 1;
  static final int ERR_INVALID_PARAMETERS = 2;

  private static final V2TIMManager instance = new V2TIMManager();

  private boolean initialized;
  private String loginUser;
  private final List<V2TIMAdvancedMsgListener> advancedListeners = new ArrayList<>();
  private final List<V2TIMSimpleMsgListener> simpleListeners = new ArrayList<>();

  public static V2TIMManager getInstance() {
    return instance;
  }

  public static V2TIMManager getMessageManager() {
    return instance;
  }

  public static V2TIMManager getConversationManager() {
    return instance;
  }

  /**
   * The context and config are ignored, and both connection callbacks fire before this returns
   * rather than after a real connection is made.
   */
  public synchronized boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
    if (sdkAppID <= 0) {
      return false;
    }
    initialized = true;
    listener.onConnecting();
    listener.onConnectSuccess();
    return true;
  }

  public synchronized int getLoginStatus() {
    return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
  }

  public synchronized String getLoginUser() {
    return loginUser;
  }

  /**
   * Any non-empty userSig is accepted here without being checked.
   */
  public void login(String userID, String userSig, V2TIMCallback callback) {
    synchronized (this) {
      if (!initialized) {
        callback.onError(ERR_NOT_LOGGED_IN, "SDK not initialized");
        return;
      }
      if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
        callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
        return;
      }
      loginUser = userID;
    }
    StandInCloud.register(userID);
    callback.onSuccess();
  }

  public void logout(V2TIMCallback callback) {
    synchronized (this) {
      if (loginUser == null) {
        callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
        return;
      }
      loginUser = null;
    }
    callback.onSuccess();
  }

  public synchronized void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
    simpleListeners.add(listener);
  }

  public synchronized void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    advancedListeners.add(listener);
  }

  public synchronized void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    advancedListeners.remove(listener);
  }

  public V2TIMMessage createTextMessage(String text) {
    V2TIMMessage msg = new V2TIMMessage();
    msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
    msg.textElem = new V2TIMTextElem(text);
    return msg;
  }

  public V2TIMMessage createImageMessage(String imagePath) {
    V2TIMMessage msg = new V2TIMMessage();
    msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
    msg.mediaPath = imagePath;
    msg.imageElem = new V2TIMImageElem();
    return msg;
  }

  public V2TIMMessage createSoundMessage(String soundPath, int duration) {
    V2TIMMessage msg = new V2TIMMessage();
    msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
    msg.mediaPath = soundPath;
    msg.soundElem = new V2TIMSoundElem(duration);
    return msg;
  }

  public void sendC2CTextMessage(String userID, String text, V2TIMValueCallback<V2TIMMessage> callback) {
    send(createTextMessage(text), userID, null, callback);
  }

  /**
   * groupID, priority and onlineUserOnly are ignored, so every message goes one-to-one to
   * receiver.
   */
  public void sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                          V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
    send(message, receiver, offlinePushInfo, callback);
  }

  private void send(V2TIMMessage message, String receiver, V2TIMOfflinePushInfo push,
                    V2TIMValueCallback<V2TIMMessage> callback) {
    String sender = getLoginUser();
    if (sender == null) {
      callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
    } else if (TextUtils.isEmpty(receiver)) {
      callback.onError(ERR_INVALID_PARAMETERS, "no receiver");
    } else if (message.mediaPath != null && !new File(message.mediaPath).isFile()) {
      callback.onError(StandInCloud.ERR_NOT_FOUND, "file not found: " + message.mediaPath);
    } else {
      V2TIMMessage sent;
      try {
        sent = StandInCloud.store(message, sender, receiver, push,
            callback instanceof V2TIMSendCallback ? (V2TIMSendCallback<V2TIMMessage>) callback : null);
      } catch (IOException e) {
        callback.onError(StandInCloud.ERR_IO, e.getMessage());
        return;
      }
      callback.onSuccess(sent);
    }
  }

  /** Hands a stored message to this device's listeners when it is for the user logged in here. */
  void deliver(V2TIMMessage msg) {
    List<V2TIMAdvancedMsgListener> advanced;
    List<V2TIMSimpleMsgListener> simple;
    synchronized (this) {
      if (loginUser == null || !loginUser.equals(msg.receiver)) {
        return;
      }
      advanced = new ArrayList<>(advancedListeners);
      simple = new ArrayList<>(simpleListeners);
    }
    for (V2TIMAdvancedMsgListener listener : advanced) {
      listener.onRecvNewMessage(msg);
    }
    V2TIMUserInfo sender = StandInCloud.profile(msg.sender);
    for (V2TIMSimpleMsgListener listener : simple) {
      if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
        listener.onRecvC2CTextMessage(msg.msgID, sender, msg.textElem.getText());
      } else if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
        listener.onRecvC2CCustomMessage(msg.msgID, sender, msg.customElem.getData());
      }
    }
  }

  public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
    if (getLoginUser() == null) {
      callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    List<V2TIMUserFullInfo> found = new ArrayList<>();
    for (String userID : userIDList) {
      V2TIMUserFullInfo profile = StandInCloud.profile(userID);
      if (profile != null) {
        found.add(profile);
      }
    }
    callback.onSuccess(found);
  }

  /** Newest first, at most count. */
  public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                       V2TIMValueCallback<List<V2TIMMessage>> callback) {
    String owner = getLoginUser();
    if (owner == null) {
      callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    // lastMsg is ignored here, so each call returns the newest messages rather than the page
    // before lastMsg.
    List<V2TIMMessage> list = StandInCloud.messages(owner, userID);
    Collections.reverse(list);
    callback.onSuccess(new ArrayList<>(list.subList(0, Math.min(Math.max(count, 0), list.size()))));
  }

  /** Get type 2: the messages after the option's last message (from the start when it has no ID), oldest first. */
  public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
    String owner = getLoginUser();
    if (owner == null) {
      callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    if (option.getType != 2) {
      callback.onError(ERR_INVALID_PARAMETERS, "unsupported get type " + option.getType);
      return;
    }
    List<V2TIMMessage> list = StandInCloud.messages(owner, option.userID);
    int from = 0;
    String lastID = option.lastMsg == null ? null : option.lastMsg.msgID;
    for (int i = 0; lastID != null && i < list.size(); i++) {
      if (lastID.equals(list.get(i).msgID)) {
        from = i + 1;
      }
    }
    callback.onSuccess(new ArrayList<>(list.subList(from, Math.min(from + Math.max(option.count, 0), list.size()))));
  }

  public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
    String owner = getLoginUser();
    if (owner == null) {
      callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    StandInCloud.markRead(owner, userID);
    callback.onSuccess();
  }

  /** Newest first, count of them from nextSeq on. */
  public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
    String owner = getLoginUser();
    if (owner == null) {
      callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    List<V2TIMConversation> all = StandInCloud.conversations(owner);
    // nextSeq is used here as a plain index into the sorted list, and the result carries no next
    // position or finished flag.
    int from = (int) Math.min(nextSeq, all.size());
    callback.onSuccess(new V2TIMConversationResult(
        new ArrayList<>(all.subList(from, Math.min(from + count, all.size())))));
  }

  /**
   * Only IDs starting with c2c_ are accepted; group conversations are not supported here.
   */
  public void deleteConversation(String conversationID, V2TIMCallback callback) {
    String owner = getLoginUser();
    if (owner == null) {
      callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
    } else if (conversationID == null || !conversationID.startsWith("c2c_")
        || !StandInCloud.deleteConversation(owner, conversationID.substring(4))) {
      callback.onError(StandInCloud.ERR_NOT_FOUND, "no conversation " + conversationID);
    } else {
      callback.onSuccess();
    }
  }
}
