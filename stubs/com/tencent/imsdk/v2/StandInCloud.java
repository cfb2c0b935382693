// Stand-in for the IM SDK's cloud, which cannot be had here: an in-memory service holding user profiles,
// each user's one-to-one conversations with their messages and unread counts, and uploaded media by UUID.
// Its public methods are the stand-in-only entry through which another user sends a message or a profile
// is set, for the example host and the tests; V2TIMManager is the device that talks to it.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds every user's profiles, messages and uploads in static maps of this one process, unlike the
 * SDK's cloud, so all of it is lost when the process ends. store numbers messages from one shared
 * counter and adds the same message object to both parties' conversations, so a change to it shows
 * on both sides; only the receiver's unread count rises. Uploads copy the file in 16 KiB chunks,
 * reporting progress on the calling thread, and download writes the bytes back by UUID.
 */
public final class StandInCloud {
  static final int ERR_NOT_FOUND = 3;
  static final int ERR_IO = 4;
  private static final int UPLOAD_CHUNK = 16 * 1024;

  private static final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
  private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
  private static final Map<String, byte[]> media = new HashMap<>();
  private static long lastSeq;

  private static final class Conversation {
    final List<V2TIMMessage> messages = new ArrayList<>();
    int unread;
  }

  private StandInCloud() {
  }

  public static synchronized void setProfile(String userID, String nickName, String faceUrl, int role, int level) {
    profiles.put(userID, new V2TIMUserFullInfo(userID, nickName, faceUrl, role, level));
  }

  public static void sendText(String from, String to, String text) throws IOException {
    store(V2TIMManager.getInstance().createTextMessage(text), from, to, null, null);
  }

  public static void sendCustom(String from, String to, String data) throws IOException {
    V2TIMMessage msg = new V2TIMMessage();
    msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
    msg.customElem = new V2TIMCustomElem(data.getBytes(StandardCharsets.UTF_8));
    store(msg, from, to, null, null);
  }

  public static void sendImage(String from, String to, String path) throws IOException {
    store(V2TIMManager.getInstance().createImageMessage(path), from, to, null, null);
  }

  public static void sendSound(String from, String to, String path, int seconds) throws IOException {
    store(V2TIMManager.getInstance().createSoundMessage(path, seconds), from, to, null, null);
  }

  static synchronized V2TIMUserFullInfo profile(String userID) {
    return userID == null ? null : profiles.get(userID);
  }

  static synchronized void register(String userID) {
    profiles.putIfAbsent(userID, new V2TIMUserFullInfo(userID, "", "", 0, 0));
  }

  /** Uploads the message's media, stores it in both parties' conversations and hands it to the receiver. */
  static V2TIMMessage store(V2TIMMessage msg, String from, String to, V2TIMOfflinePushInfo push,
                            V2TIMSendCallback<V2TIMMessage> progress) throws IOException {
    if (msg.mediaPath != null) {
      upload(msg, Files.readAllBytes(new File(msg.mediaPath).toPath()), progress);
    }
    synchronized (StandInCloud.class) {
      register(from);
      msg.seq = ++lastSeq;
      msg.msgID = "msg-" + msg.seq;
      msg.timestamp = System.currentTimeMillis() / 1000;
      msg.sender = from;
      msg.receiver = to;
      msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
      msg.offlinePushInfo = push;
      conversation(from, to).messages.add(msg);
      Conversation received = conversation(to, from);
      received.messages.add(msg);
      received.unread++;
    }
    V2TIMManager.getInstance().deliver(msg);
    return msg;
  }

  private static void upload(V2TIMMessage msg, byte[] bytes, V2TIMSendCallback<V2TIMMessage> progress) {
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    if (progress != null) {
      progress.onProgress(0);
    }
    for (int off = 0; off < bytes.length; off += UPLOAD_CHUNK) {
      int n = Math.min(UPLOAD_CHUNK, bytes.length - off);
      received.write(bytes, off, n);
      if (progress != null) {
        progress.onProgress((int) ((off + n) * 100L / bytes.length));
      }
    }
    String uuid = UUID.randomUUID().toString();
    synchronized (StandInCloud.class) {
      media.put(uuid, received.toByteArray());
    }
    if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
      msg.imageElem.imageList.add(new V2TIMImageElem.V2TIMImage(uuid));
    } else {
      msg.soundElem.uuid = uuid;
    }
  }

  static void download(String uuid, String path, V2TIMDownloadCallback callback) {
    byte[] bytes;
    synchronized (StandInCloud.class) {
      bytes = uuid == null ? null : media.get(uuid);
    }
    if (bytes == null) {
      callback.onError(ERR_NOT_FOUND, "no media with UUID " + uuid);
      return;
    }
    try (OutputStream out = new FileOutputStream(path)) {
      out.write(bytes);
    } catch (IOException e) {
      callback.onError(ERR_IO, e.getMessage());
      return;
    }
    callback.onSuccess();
  }

  private static Conversation conversation(String owner, String peer) {
    return conversations.computeIfAbsent(owner, k -> new LinkedHashMap<>()).computeIfAbsent(peer, k -> new Conversation());
  }

  /** The messages between owner and peer, oldest first; none when they have no conversation. */
  static synchronized List<V2TIMMessage> messages(String owner, String peer) {
    Conversation conv = conversations.getOrDefault(owner, new HashMap<>()).get(peer);
    return conv == null ? new ArrayList<>() : new ArrayList<>(conv.messages);
  }

  static synchronized void markRead(String owner, String peer) {
    Conversation conv = conversations.getOrDefault(owner, new HashMap<>()).get(peer);
    if (conv != null) {
      conv.unread = 0;
    }
  }

  /** The owner's conversations, newest first. */
  static synchronized List<V2TIMConversation> conversations(String owner) {
    List<Map.Entry<String, Conversation>> entries =
        new ArrayList<>(conversations.getOrDefault(owner, new HashMap<>()).entrySet());
    entries.sort((a, b) -> Long.compare(last(b.getValue()).seq, last(a.getValue()).seq));
    List<V2TIMConversation> list = new ArrayList<>();
    for (Map.Entry<String, Conversation> e : entries) {
      V2TIMUserFullInfo profile = profiles.get(e.getKey());
      String nickName = profile == null ? null : profile.getNickName();
      list.add(new V2TIMConversation(e.getKey(), TextUtils.isEmpty(nickName) ? e.getKey() : nickName,
          profile == null ? null : profile.getFaceUrl(), e.getValue().unread, last(e.getValue())));
    }
    return list;
  }

  private static V2TIMMessage last(Conversation conv) {
    return conv.messages.get(conv.messages.size() - 1);
  }

  static synchronized boolean deleteConversation(String owner, String peer) {
    Map<String, Conversation> own = conversations.get(owner);
    return own != null && own.remove(peer) != null;
  }
}
