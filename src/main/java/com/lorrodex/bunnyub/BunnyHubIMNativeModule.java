package com.lorrodex.bunnyub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.reactlibrary.utils.FileUtils;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.partials.ReactNativeFilesBridge;
import com.safedk.android.utils.Logger;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BunnyHubIMNativeModule extends ReactContextBaseJavaModule {

  private ReactApplicationContext reactContext;
  private Context context;

  private static final String LogEvent = "sdkLog";
  private static final String ImUpImgProgressEvent = "onImUploadImgProgress";
  private static final String OnRecvNewMessage = "onRecvNewMessage";
  private static final String OnRecvTextMessage = "onRecvTextMessage";
  private static final String OnRecvCustomMessage = "onRecvCustomMessage";
  private static final String OnRecvImageMessage = "onRecvImageMessage";
  private static final String OnRecvSoundMessage = "onRecvSoundMessage";
  private static final String OnRecvC2CTextMessageEvent = "onRecvC2CTextMessage";
  private static final String OnRecvC2CCustomMessage = "onRecvC2CCustomMessage";
  private static final String OnRecvC2CReadReceipt = "onRecvC2CReadReceipt";
  public static final String onNotificationClicked = "onNotificationClicked";


  private static final String TAG = "MyIMNativeModule";

  public BunnyHubIMNativeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    this.context=this.reactContext.getApplicationContext();
  }

  public void sendEvent(String eventName, WritableMap params) {
    this.reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }
  public void onImUploadImgProgress (int finished, String imgUri) {
    WritableMap params=new WritableNativeMap();
    params.putInt("finished",finished);
    params.putString("imgUri",imgUri);
    sendEvent(ImUpImgProgressEvent,params);
  }

  @Override
  public String getName() {
    return "MyIMNativeModule";
  }

  public void log(String message){
    WritableMap params=new WritableNativeMap();
    params.putString("type","nativelog");
    params.putString("value",message);
    sendEvent(LogEvent,params);
  }

  @ReactMethod
  public void bunnyHub_getLoginStatus(final Callback callback){
    int status=V2TIMManager.getInstance().getLoginStatus();
    WritableMap sta=new WritableNativeMap();
    sta.putInt("status",status);
    callback.invoke(sta);
  }

  @ReactMethod
  public void bunnyHub_initIM(int appID){

      V2TIMSDKConfig config = new V2TIMSDKConfig();
      config.setLogLevel(4);
    log(this.getReactApplicationContext().toString());
    log(this.reactContext.toString());
    log(this.context.toString());
      Boolean initres=V2TIMManager.getInstance().initSDK((Application) this.reactContext.getApplicationContext(),  appID, config, new V2TIMSDKListener() {
          @Override
          public void onConnecting() {
              super.onConnecting();
          }

          @Override
          public void onConnectSuccess() {
          }

          @Override
          public void onConnectFailed(int code, String error) {
          }
      });
      if(!initres){
          log(this.context.toString());
      }
  }

  @ReactMethod
  public void bunnyHub_logoutIM(final Callback callback){
    V2TIMManager.getInstance().logout(new V2TIMCallback() {
        @Override
        public void onSuccess() {
            bunnyHub_removeAdvancedMsgListener();

            WritableMap event=new WritableNativeMap();
            event.putBoolean("succeed",true);
            callback.invoke(event);

        }

        @Override
        public void onError(int code, String desc) {
            WritableMap event=new WritableNativeMap();
            event.putBoolean("succeed",false);
            event.putInt("code",code);
            event.putString("message",desc);
            callback.invoke(event);
        }
    });
  }

  // 登录到IM服务器
  // Login to the IM service
  @ReactMethod
  public void bunnyHub_loginIM(int appId, String userId, String sign, final Callback callback) {

      V2TIMManager.getInstance().login(userId, sign, new V2TIMCallback() {
          @Override
          public void onSuccess() {
              WritableMap event=new WritableNativeMap();
              event.putBoolean("succeed",true);
              callback.invoke(event);
              bunnyHub_addAdvancedMsgListener();
          }

          @Override
          public void onError(int code, String desc) {
              WritableMap event=new WritableNativeMap();
              event.putBoolean("succeed",false);
              event.putInt("code",code);
              event.putString("message",desc);
              callback.invoke(event);
          }
      });
  }

  // 发送C2C文本消息
  // Send C2C text messages
  @ReactMethod
  public void bunnyHub_sendC2CTextMessage(String text , String userId, final Callback callback){
      V2TIMManager.getInstance().sendC2CTextMessage(userId, text, new V2TIMValueCallback<V2TIMMessage>() {
          @Override
          public void onError(int code, String desc) {
              WritableMap event=new WritableNativeMap();
              event.putString("result","error");
              event.putString("msg",desc);
              event.putInt("code",code);
              callback.invoke(event);
          }

          @Override
          public void onSuccess(V2TIMMessage message) {
              WritableMap event=new WritableNativeMap();
              event.putString("result","success");
              callback.invoke(event);
          }
      });
  }

  @ReactMethod
  public void bunnyHub_sendTextMessage(String userID, String text, boolean fromSticker, final Callback callback){
    V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(text);
    V2TIMOfflinePushInfo v2TIMOfflinePushInfo = new V2TIMOfflinePushInfo();
    v2TIMOfflinePushInfo.setDesc(fromSticker?"[Sticker]":text);
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, "",
      1, false,
      v2TIMOfflinePushInfo, new V2TIMSendCallback<V2TIMMessage>() {
      @Override
      public void onProgress(int progress) {

      }

      @Override
      public void onError(int code, String desc) {
        WritableMap event=new WritableNativeMap();
        event.putString("result","error");
        event.putString("msg",desc);
        event.putInt("code",code);
        callback.invoke(event);
      }

      @Override
      public void onSuccess(V2TIMMessage message) {
        WritableMap event=new WritableNativeMap();
        event.putString("result","success");
        callback.invoke(event);
      }
    });
  }

  // 发送语音消息
  @ReactMethod
  public void bunnyHub_sendSoundMessage(String userID, String uri, int duration, final Callback callback){
    Uri fileuri=  Uri.parse(uri);
    String filename= bunnyHub_getFileName(fileuri);
    File file = new File(this.context.getExternalFilesDir(null).getAbsolutePath() + File.separator +filename);
    FileUtils.copy(this.context, fileuri, file);
    log(file.getAbsolutePath());

    V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createSoundMessage(file.getAbsolutePath(), duration);

    V2TIMOfflinePushInfo v2TIMOfflinePushInfo = new V2TIMOfflinePushInfo();
    v2TIMOfflinePushInfo.setDesc("[Audio]");

    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, null, 0,
      false, v2TIMOfflinePushInfo, new V2TIMSendCallback<V2TIMMessage>() {
      @Override
      public void onProgress(int progress) {

      }

      @Override
      public void onError(int code, String desc) {
        WritableMap event=new WritableNativeMap();
        event.putString("result","error");
        event.putString("msg",desc);
        event.putInt("code",code);
        callback.invoke(event);
      }

      @Override
      public void onSuccess(V2TIMMessage message) {
        WritableMap event=new WritableNativeMap();
        event.putString("result","success");
        callback.invoke(event);
      }
    });
  }


  //   发送图片消息
  @ReactMethod
  public void bunnyHub_sendImgMessage(String userID, String uri, final Callback callback){

    Uri fileuri=  Uri.parse(uri);
    String filename= bunnyHub_getFileName(fileuri);
    File file = new File(this.context.getExternalFilesDir(null).getAbsolutePath() + File.separator +filename);
    FileUtils.copy(this.context, fileuri, file);
    log(file.getAbsolutePath());


    V2TIMMessage v2TIMMessage =V2TIMManager.getMessageManager().createImageMessage(file.getAbsolutePath());
    V2TIMOfflinePushInfo v2TIMOfflinePushInfo = new V2TIMOfflinePushInfo();
    v2TIMOfflinePushInfo.setDesc("[Photo]");
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, null, 0, false, v2TIMOfflinePushInfo, new V2TIMSendCallback<V2TIMMessage>() {
      @Override
      public void onProgress(int progress) {
        log("Send image progress: "+progress);
        onImUploadImgProgress(progress, uri);
      }

      @Override
      public void onError(int code, String desc) {
        WritableMap event=new WritableNativeMap();
        event.putString("result","error");
        event.putString("msg",desc);
        event.putInt("code",code);
        callback.invoke(event);
      }

      @Override
      public void onSuccess(V2TIMMessage message) {
        WritableMap event=new WritableNativeMap();
        event.putString("result","success");
        callback.invoke(event);
      }
    });
  }

  @ReactMethod
  public void bunnyHub_getUsersInfo(String usersIDs, final Callback callback){

    ArrayList<String> mList = new ArrayList<String>(Arrays.asList(usersIDs.split(",")));

    V2TIMManager.getInstance().getUsersInfo(mList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
      @Override
      public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfoList) {
        WritableArray res = Arguments.createArray();

        if(v2TIMUserFullInfoList!=null&&v2TIMUserFullInfoList.size()!=0){
          for (int i = 0; i < v2TIMUserFullInfoList.size(); i++) {
            V2TIMUserFullInfo uinfo=v2TIMUserFullInfoList.get(i);
            WritableMap item = Arguments.createMap();
            log("GET USERS U_INFO: "+uinfo.toString());
            item.putString("nickname", uinfo.getNickName());
            item.putString("faceUrl",uinfo.getFaceUrl());
            item.putString("userID",uinfo.getUserID());
            item.putInt("role",uinfo.getRole());
            item.putInt("level",uinfo.getLevel());
            res.pushMap(item);
          }
        }

        callback.invoke(res);
      }

      @Override
      public void onError(int code, String desc) {
        WritableMap event=new WritableNativeMap();
        event.putString("result","error");
        event.putString("msg",desc);
        event.putInt("code",code);
        callback.invoke(event);
      }
    });

  }

  // 拉取历史消息
  // Pull historical messages
  @ReactMethod
  public void bunnyHub_getC2CHistoryMessageList( String userId, int cnt, Callback callback){

    V2TIMManager.getMessageManager().getC2CHistoryMessageList(userId, cnt, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
        @Override
        public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
            log("收到消息bb: "+v2TIMMessages.size());

            WritableArray res=Arguments.createArray();
            for (V2TIMMessage msg : v2TIMMessages) {
                WritableMap parsedmsg=bunnyHub_formatV2TIMMessage(msg);
                if(parsedmsg!=null){
                    res.pushMap(parsedmsg);
                }

            }
            callback.invoke(res);

        }

        @Override
        public void onError(int i, String s) {
            log("获取消息列表失败: "+i+" "+s);
            WritableMap event=new WritableNativeMap();
            event.putString("result","error");
            event.putString("msg",s);
            event.putInt("code",i);
            callback.invoke(event);
        }
    });

    V2TIMManager.getMessageManager().markC2CMessageAsRead(userId, new V2TIMCallback() {
      @Override
      public void onSuccess() {

      }

      @Override
      public void onError(int i, String s) {

      }
    });

  }

  // Converts a message to a JS map; media files are downloaded to the app files dir when missing
  private WritableMap bunnyHub_formatV2TIMMessage(V2TIMMessage msg){
    WritableMap item=Arguments.createMap();
    item.putString("msgID",msg.getMsgID());
    item.putInt("timestamp", (int) msg.getTimestamp());
    item.putString("sender",msg.getSender());
    item.putString("nickname",msg.getNickName());
    item.putString("friendRemark",msg.getFriendRemark());
    item.putString("faceUrl",msg.getFaceUrl());
    item.putString("userID",msg.getUserID());
    item.putInt("status",msg.getStatus());
    item.putInt("elemType",msg.getElemType());
    item.putBoolean("isSelf",msg.isSelf());
    if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
      item.putString("type","text");
      item.putString("msgContent",msg.getTextElem().getText());
    } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
      item.putString("type","custom");
      item.putString("msgContent",new String(msg.getCustomElem().getData()));
    } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
      try {
        V2TIMImageElem.V2TIMImage image = msg.getImageElem().getImageList().get(0);
        String uuid = image.getUUID();
        String filepath=bunnyHub_getMediaFilePath(uuid);
        if (filepath == null) {
          return null;
        }
        if (!new File(filepath).exists()) {
          image.downloadImage(filepath, new V2TIMDownloadCallback() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {

            }

            @Override
            public void onSuccess() {

            }
          });
        }
        item.putString("uri",filepath);
        item.putString("type","image");
      } catch (Exception e) {
        return null;
      }
    } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
      item.putString("type","sound");
      V2TIMSoundElem soundElem = msg.getSoundElem();
      String uuid = soundElem.getUUID();
      String filepath=bunnyHub_getMediaFilePath(uuid);
      if (filepath == null) {
        item.putString("uri","");
        item.putInt("duration",soundElem.getDuration());
        return item;
      }
      if (!new File(filepath).exists()) {
        soundElem.downloadSound(filepath, new V2TIMDownloadCallback() {
          @Override
          public void onError(int code, String desc) {

          }

          @Override
          public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {

          }

          @Override
          public void onSuccess() {

          }
        });
      }
      item.putString("uri",filepath);
      item.putInt("duration",soundElem.getDuration());
    } else {
      item.putString("msgContent","");
    }
    return item;
  }

  // Builds the local path for a media file in the app files dir; null if the name leads outside it
  private String bunnyHub_getMediaFilePath(String uuid) {
    File baseDir = this.context.getExternalFilesDir(null);
    String filepath = baseDir.getAbsolutePath() + File.separator + uuid;
    try {
      String basePath = baseDir.getCanonicalPath();
      String targetPath = new File(filepath).getCanonicalPath();
      if (!targetPath.startsWith(basePath + File.separator)) {
        return null;
      }
    } catch (IOException e) {
      return null;
    }
    return filepath;
  }

  @ReactMethod
  public void bunnyHub_markC2CMessageAsRead( String userId, final Callback callback){
      V2TIMManager.getMessageManager().markC2CMessageAsRead(userId, new V2TIMCallback() {
          @Override
          public void onSuccess() {
              WritableMap event=new WritableNativeMap();
              event.putString("result","success");
              callback.invoke(event);
          }

          @Override
          public void onError(int i, String s) {
            WritableMap event=new WritableNativeMap();
            event.putString("result","error");
            event.putString("msg",s);
            event.putInt("code",i);
            callback.invoke(event);
          }
      });

  }


  @ReactMethod
  public void bunnyHub_getHistoryMessageList(String userId,  final Callback callback){
    V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
    option.setGetType(2);
    option.setCount(20);// 一次最多拉取 20 条
    option.setLastMsg(new V2TIMMessage());
    option.setUserID(userId);
    V2TIMManager.getMessageManager().getHistoryMessageList(option,
      new V2TIMValueCallback<List<V2TIMMessage>>() {
        @Override
        public void onError(int code, String desc) {
          WritableMap event=new WritableNativeMap();
          event.putString("result","error");
          event.putString("msg",desc);
          event.putInt("code",code);
          callback.invoke(event);
        }

        @Override
        public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
          log("收到消息aa: "+v2TIMMessages.size());

          WritableArray res=Arguments.createArray();
          for (V2TIMMessage msg: v2TIMMessages) {
            WritableMap event=new WritableNativeMap();
            JSONObject eventbody=new JSONObject();
            try {
              eventbody.put("userID",msg.getUserID());
              eventbody.put("nickname",msg.getNickName());
              eventbody.put("faceUrl",msg.getFaceUrl());
              eventbody.put("timestamp",msg.getTimestamp());
              eventbody.put("type",msg.getElemType());
              event.putString("value",eventbody.toString());
              res.pushMap(event);
            } catch (JSONException e) {
              e.printStackTrace();
            }


          }
          callback.invoke(res);
        }
      });
  }



  @ReactMethod
  public void bunnyHub_getConversationList(final Callback callback){


    V2TIMManager.getConversationManager().getConversationList(0,100,new V2TIMValueCallback<V2TIMConversationResult>() {
      @Override
      public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
        WritableArray res=Arguments.createArray();

        List<V2TIMConversation> convlist=v2TIMConversationResult.getConversationList();
        for (int i=0; i<convlist.size(); i++){
          V2TIMConversation conv=convlist.get(i);
          WritableMap item=Arguments.createMap();
          item.putString("conv_id",conv.getConversationID());
          item.putInt("type",conv.getType());
          item.putString("userID",conv.getUserID());
          item.putString("showname",conv.getShowName());
          item.putString("faceUrl",conv.getFaceUrl());
          item.putInt("unreadCount",conv.getUnreadCount());
          if(conv.getLastMessage()!=null){
            item.putString("lastMessage",bunnyHub_getLastConversationMsg(conv.getLastMessage()));
            item.putInt("lastMessageType", conv.getLastMessage().getElemType());
            item.putInt("lastMessageTime", (int) conv.getLastMessage().getTimestamp());
          }
          res.pushMap(item);
        }
        callback.invoke(res);
      }



      @Override
      public void onError(int code, String desc) {
        log("拉取会话列表失败 :"+code+" "+desc);
        WritableMap event=new WritableNativeMap();
        event.putString("result","error");
        event.putString("msg",desc);
        event.putInt("code",code);
        callback.invoke(event);
      }
    });
  }
  @ReactMethod
  public void bunnyHub_deleteConversation(String conId,  final Callback callback){
    V2TIMManager.getConversationManager().deleteConversation(conId, new V2TIMCallback() {
      @Override
      public void onSuccess() {
        WritableMap event=new WritableNativeMap();
        event.putString("result","success");
        callback.invoke(event);

      }

      @Override
      public void onError(int i, String s) {
        WritableMap event=new WritableNativeMap();
        event.putString("result","error");
        event.putString("msg",s);
        event.putInt("code",i);
        callback.invoke(event);
      }
    });
  }

  private String bunnyHub_getLastConversationMsg(V2TIMMessage msg){
    // 消息类型
    switch (msg.getElemType()) {
      case V2TIMMessage.V2TIM_ELEM_TYPE_NONE:// 无效消息
        return "";
      case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:// 文本消息
        return msg.getTextElem().getText();
      case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:// 自定义消息
        return new String(msg.getCustomElem().getData());
    }
    return "";
  }

  // 接收好友的C2C文本消息
  public void bunnyHub_addSimpleMsgListener() {

    log("begtin bunnyHub_addSimpleMsgListener");
    V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
      @Override
      public void onRecvC2CTextMessage(String msgId, V2TIMUserInfo sender, String text) {
        super.onRecvC2CTextMessage(msgId, sender, text);
        // 接收到消息
        WritableMap event = new WritableNativeMap();
        JSONObject eventbody=new JSONObject();
        try {
          eventbody.put("userID",sender.getUserID());
          eventbody.put("nickname",sender.getNickName());
          eventbody.put("text",text);

          event.putString("type", OnRecvC2CTextMessageEvent);
          event.putString("value",eventbody.toString());
          sendEvent(OnRecvC2CTextMessageEvent, event);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      @Override
      public void onRecvC2CCustomMessage(String msgId, V2TIMUserInfo sender, byte[] customData) {
        super.onRecvC2CCustomMessage(msgId, sender, customData);
        // 收到消息
        WritableMap event = new WritableNativeMap();
        JSONObject eventbody=new JSONObject();
        try {
          eventbody.put("userID",sender.getUserID());
          eventbody.put("nickname",sender.getNickName());
          eventbody.put("text", new String(customData));
          event.putString("type", OnRecvC2CCustomMessage);
          event.putString("value",eventbody.toString());
          sendEvent(OnRecvC2CCustomMessage, event);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      @Override
      public void onRecvGroupCustomMessage(String msgId, String groupID,
                                           V2TIMGroupMemberInfo sender, byte[] customData) {
        super.onRecvGroupCustomMessage(msgId, groupID, sender, customData);
      }
      @Override
      public void onRecvGroupTextMessage(String msgId, String groupID,
                                         V2TIMGroupMemberInfo sender, String text) {
        super.onRecvGroupTextMessage(msgId, groupID, sender, text);
      }
    });
  }

  V2TIMAdvancedMsgListener timAdvancedMsgListener ;
  {
    timAdvancedMsgListener = new V2TIMAdvancedMsgListener(){
      @Override
      public void onRecvNewMessage(V2TIMMessage v2TIMMessage){
        // 接收到消息
        WritableMap event=new WritableNativeMap();

        event.putString("userID",v2TIMMessage.getUserID());
        event.putString("nickname",v2TIMMessage.getNickName());
        event.putString("faceUrl",v2TIMMessage.getFaceUrl());
        event.putInt("timestamp", (int) v2TIMMessage.getTimestamp());
        switch (v2TIMMessage.getElemType()){
          case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
            event.putString("type","text");
            event.putString("content",v2TIMMessage.getTextElem().getText());
            sendEvent(OnRecvTextMessage, event);
            break;
          case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
            event.putString("type","custom");
            event.putString("content",new String(v2TIMMessage.getCustomElem().getData()));
            sendEvent(OnRecvCustomMessage, event);
            break;
          case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
            List<V2TIMImageElem.V2TIMImage> imageList = v2TIMMessage.getImageElem().getImageList();
              // only the first image of the message is downloaded
              for (V2TIMImageElem.V2TIMImage image : imageList) {
                String uuid = image.getUUID();

                String filepath=bunnyHub_getMediaFilePath(uuid);
                if (filepath == null) {
                  event.putString("type","image");
                  event.putString("uri","");
                  sendEvent(OnRecvImageMessage, event);
                  break;
                }
                  image.downloadImage(filepath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {

                    }

                    @Override
                    public void onError(int i, String s) {
                      event.putString("type","image");
                      event.putString("uri","");
                      sendEvent(OnRecvImageMessage, event);
                    }

                    @Override
                    public void onSuccess() {
                      event.putString("type","image");
                      event.putString("uri",filepath);
                      sendEvent(OnRecvImageMessage, event);
                    }
                  });



                break;
              }
            break;
          case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
            event.putString("type","sound");
            V2TIMSoundElem soundElem =v2TIMMessage.getSoundElem();
            String uuid= soundElem.getUUID();
            String filepath=bunnyHub_getMediaFilePath(uuid);
            if (filepath == null) {
              event.putString("uri","");
              event.putInt("duration",0);
              sendEvent(OnRecvSoundMessage, event);
              break;
            }

              soundElem.downloadSound(filepath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {

                }

                @Override
                public void onError(int i, String s) {
                  event.putString("uri","");
                  event.putInt("duration",0);
                  sendEvent(OnRecvSoundMessage, event);
                }
                @Override
                public void onSuccess() {
                  event.putString("uri",filepath);
                  event.putInt("duration",soundElem.getDuration());
                  sendEvent(OnRecvSoundMessage, event);
                }
              });
            break;
        }
      }
      @Override
      public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList){
        super.onRecvC2CReadReceipt(receiptList);
      }
      @Override
      public void onRecvMessageRevoked(String msgID){
        super.onRecvMessageRevoked(msgID);
      }
    };
  }

  // 接收好友的C2C消息（包含文本，自定义消息，图片消息等等）
  public void bunnyHub_addAdvancedMsgListener() {
    V2TIMManager.getMessageManager().addAdvancedMsgListener(timAdvancedMsgListener);
  }

  public void bunnyHub_removeAdvancedMsgListener(){
    V2TIMManager.getMessageManager().removeAdvancedMsgListener(timAdvancedMsgListener);
  }

  public static final int bunnyHubhwhw_ICON_TYPE_ROOT = 0x01;                // 根目录图标
  public static final int bunnyHubhwhw_ICON_TYPE_FOLDER = 0x02;            // 文件夹图标
  public static final int bunnyHubhwhw_ICON_TYPE_MP3 = 0x03;                // mp3音乐图标
  public static final int bunnyHubhwhw_ICON_TYPE_MTV = 0x04;                // mp4视频图标
  public static final int bunnyHubhwhw_ICON_TYPE_JPG = 0x05;                // jpg图片图标
  public static final int bunnyHubhwhw_ICON_TYPE_FILE = 0x06;                // 文件图标

  public static final long bunnyHubhwhw_KB = 1024;                            // KB
  public static final long bunnyHubhwhw_MB = bunnyHubhwhw_KB * bunnyHubhwhw_KB;    // MB
  public static final long bunnyHubhwhw_GB = bunnyHubhwhw_MB * bunnyHubhwhw_KB;    // GB
  public static final String bunnyHubhwhw_MP3_REG = "^.*\\.(mp3|wav)$";
  public static final String bunnyHubhwhw_MTV_REG = "^.*\\.(mp4|3gp)$";
  //メディアタイプ
  public static final String bunnyHubhwhw_JPG_REG = "^.*\\.(gif|jpg|png)$";

  /**
   * 文件命名 正则表达式
   * 文件名必须是 1~255位
   */
  private static final String FILENAME_REGEX = "^[^\\/?\"*:<>\\\u0005]{1,255}$";


  /**
   * recursion file
   *
   * @param dir    node folder
   * @param filter filter file list
   * @return file list node
   */
  public static List<HashMap<String, Object>> bunnyHubhwhw_recursionFolder(File dir, FileFilter filter) {

    List<HashMap<String, Object>> listNode = new ArrayList<HashMap<String, Object>>();
    File[] files = dir.listFiles();

    if (filter != null) {
      files = dir.listFiles(filter);
    }

    if (files != null) {

      for (int i = 0; i < files.length; i++) {

        File file = files[i];
        HashMap<String, Object> nextState = new HashMap<String, Object>();

        if (file.isDirectory()) { // if file is folder push list

          List<HashMap<String, Object>> list = bunnyHubhwhw_recursionFolder(file, filter);
          listNode.addAll(list);

        } else {

          nextState.put("file", file);

          if (file.getAbsolutePath().toLowerCase().matches(bunnyHubhwhw_MP3_REG)) {

            nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_MP3);

          } else if (file.getAbsolutePath().toLowerCase().matches(bunnyHubhwhw_MTV_REG)) {

            nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_MTV);
          } else if (file.getAbsolutePath().toLowerCase().matches(bunnyHubhwhw_JPG_REG)) {

            nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_JPG);
          } else {

            nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_FILE);
          }

          listNode.add(nextState); // add to list
        }
      }
    }

    return listNode;
  }

  /**
   * @param dir    file or folder
   * @param filter null is list all file
   * @return 1: up to parent if you on sdcard root not handle.
   */
  public static List<HashMap<String, Object>> bunnyHubhwhw_unrecursionFolder(File dir, FileFilter filter) {

    List<HashMap<String, Object>> listNode = new ArrayList<HashMap<String, Object>>();
    HashMap<String, Object> nextState = null;

    // not root
    if (!dir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {

      nextState = new HashMap<String, Object>();
      nextState.put("file", dir.getParentFile());        // add root
      nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_ROOT);
      listNode.add(nextState);
    }

    // filter file
    File[] files = dir.listFiles();

    if (filter != null) {
      files = dir.listFiles(filter);
    }

    if (files != null && files.length > 0) {

      for (int i = 0, length = files.length; i < length; i++) {

        File file = files[i];
        nextState = new HashMap<String, Object>();
        nextState.put("file", file);

        if (file.isDirectory()) {

          nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_FOLDER);
        } else {

          String path = file.getAbsolutePath().toLowerCase();

          if (path.matches(bunnyHubhwhw_MP3_REG)) {

            nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_MP3);

          } else if (path.matches(bunnyHubhwhw_MTV_REG)) {

            nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_MTV);
          } else if (path.matches(bunnyHubhwhw_JPG_REG)) {

            nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_JPG);
          } else {

            nextState.put("iconType", bunnyHubhwhw_ICON_TYPE_FILE);
          }
        }

        listNode.add(nextState);
      }
    }

    return listNode;
  }

  /**
   * file size
   *
   * @param file
   * @return
   */
  public static String bunnyHubhwhw_getFileSize(File file) {
    FileInputStream fis = null;
    String fileSize = "未知";

    try {
      fis = new FileInputStream(file);
      long size = fis.getChannel().size();
      if (size >= bunnyHubhwhw_GB) {
        fileSize = String.format("%.2f GB", size * 1.0 / bunnyHubhwhw_GB);
      } else if (size >= bunnyHubhwhw_MB) {
        fileSize = String.format("%.2f MB", size * 1.0 / bunnyHubhwhw_MB);

      } else {
        fileSize = String.format("%.2f KB", size * 1.0 / bunnyHubhwhw_KB);
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return fileSize;
  }

  /**
   * delete file
   *
   * @param dir
   * @return
   */
  public static boolean bunnyHubhwhw_DeleteFile(File dir) {

    if (dir == null || !dir.exists()) {
      return false;
    }

    if (dir.isFile()) {
      return bunnyHubhwhw_deleteFile(dir);
    } else if (dir.isDirectory()) {

      File[] files = dir.listFiles();
      if (files == null || files.length == 0) { // empty folder
        return bunnyHubhwhw_deleteFile(dir);
      }

      // recursion delete file from folder
      for (int i = 0, length = files.length; i < length; i++) {

        bunnyHubhwhw_DeleteFile(files[i]);
      }

      return bunnyHubhwhw_deleteFile(dir);
    }

    return false;
  }

  public static boolean bunnyHubhwhw_deleteFile(File file) {
    return file.delete();
  }

  /**
   * rename file
   *
   * @param fileSource file for rename
   * @param newName    file rename
   * @return true is success or else.
   */
  public static boolean bunnyHubhwhw_renameFile(File fileSource, String newName) {

    if (!newName.matches(FILENAME_REGEX)) {
      return false;
    }

    File newFile = null;

    if (fileSource.isDirectory()) {

      newFile = new File(fileSource.getParentFile(), newName);

    } else {
      // add extend name for file
      int dot = fileSource.getName().lastIndexOf('.');
      if (dot != -1) {
        newName += fileSource.getName()
          .substring(dot);
      }
      newFile = new File(fileSource.getParentFile(), newName);
    }

    if (fileSource.renameTo(newFile)) {

      return true;
    }

    return false;
  }

  /**
   * select file and folder
   *
   * @param regex     file type
   * @param isSelDire need select folder
   * @return File List
   */
  public static FileFilter bunnyHubhwhw_getFileFilter(final String regex, boolean isSelDire) {

    if (isSelDire) {
      return new FileFilter() {

        @Override
        public boolean accept(File f) {
          return f.getAbsolutePath().toLowerCase().matches(regex) || f.isDirectory();
        }
      };
    }

    return new FileFilter() {

      @Override
      public boolean accept(File f) {
        return f.getAbsolutePath().toLowerCase().matches(regex) && f.isFile();
      }
    };
  }

  /**
   * open file
   *
   * @param file
   * @throws Exception
   */
  public static void bunnyHubhwhw_openFile(Activity activity, File file) throws Exception {
    // 使用intent调用系统提供的相应工具软件打开该文件
    Intent intent = new Intent();
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(file), bunnyHubhwhw_getMimeType(file, activity));
    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);

  }

  /**
   * @param file
   * @return
   */
  public static String bunnyHubhwhw_getMimeType(File file, Activity activity) throws Exception {

    String fileName = file.getName();
    String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();

    int stringRes = activity.getResources()
      .getIdentifier(activity.getPackageName() + ":string/" + extension, null, null);

    if ("class".equals(extension)) {

      return "application/octet-stream";
    } else if ("3gp".equals(extension)) {

      return "video/3gpp";
    } else if ("nokia-op-logo".equals(extension)) {

      return "image/vnd.nok-oplogo-color";
    }

    if (stringRes == 0) { // not find

      throw new Exception("未找到分享该格式的应用");
    }

    return activity.getString(stringRes);
  }

  public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    BrandSafetyUtils.detectAdClick(intent, "com.facebook.react");
    activity.startActivity(intent);
  }

  public static String bunnyHubhwhw_getFolderName(String filePath) {
    if (TextUtils.isEmpty(filePath)) {
      return filePath;
    }

    int filePos = filePath.lastIndexOf(File.separator);
    return (filePos == -1) ? "" : filePath.substring(0, filePos);
  }

  public static String bunnyHub_getFileName(Uri uri) {
    String fileName = null;
    if (uri == null) {
      return fileName;
    }
    String path = uri.getPath();
    int cut = path.lastIndexOf('/');
    if (cut != -1) {
      fileName = path.substring(cut + 1);
    }
    return fileName;
  }

  /**
   * copy file and create a new one if the file is not exists.
   *
   * @param srcPath 源文件路径
   * @param desPath 创建新文件的路径
   * @return 如果操作成功返回true。否则返回false.
   */
  public static boolean bunnyHubhwhw_copyFile(String srcPath, String desPath) {
    try {
      return bunnyHubhwhw_writeFile(desPath, ReactNativeFilesBridge.fileInputStreamCtor(srcPath));
    } catch (FileNotFoundException e) {
      throw new RuntimeException("FileNotFoundException occurred. ", e);
    }
  }
  /**
   * write file and create a new one if the file is not exists.
   *
   * @param desPath     创建新文件的路径
   * @param inputStream     输入流
   * @param allowRewrite false覆盖原有文件，true追加到原有文件后面
   * @return 如果操作成功返回true。否则返回false.
   */
  public static boolean bunnyHubhwhw_writeFile(String desPath, InputStream inputStream, boolean allowRewrite) {
    return bunnyHubhwhw_writeFile(desPath != null ? new File(desPath) : null, inputStream, allowRewrite);
  }
  /**
   * write file and create a new one if the file is not exists.
   *
   * @param desFile     新文件
   * @param inputStream     输入流
   * @param allowRewrite false覆盖原有文件，true追加到原有文件后面
   * @return 如果操作成功返回true。否则返回false.
   */
  public static boolean bunnyHubhwhw_writeFile(File desFile, InputStream inputStream, boolean allowRewrite) {
    OutputStream outStream = null;
    try {
      bunnyHubhwhw_makeDirs(desFile.getAbsolutePath());

      outStream = new FileOutputStream(desFile, allowRewrite);

      byte buffer[] = new byte[1024];
      int in = 0;
      while ((in = inputStream.read(buffer)) != -1) {
        outStream.write(buffer, 0, in);
      }
      outStream.flush();
      return true;
    } catch (FileNotFoundException e) {
      throw new RuntimeException("FileNotFoundException occurred. ", e);
    } catch (IOException e) {
      throw new RuntimeException("IOException occurred. ", e);
    } finally {
      try {
        try {
          if (outStream != null) {
            outStream.close();
          }
        } finally {
          inputStream.close();
        }
      } catch (IOException e) {
        throw new RuntimeException("IOException occurred. ", e);
      }
    }
  }
  /**
   * write file and create a new one if the file is not exists.
   *
   * @param desPath     创建新文件的路径
   * @param content     写入内容
   * @param allowRewrite false覆盖原有文件，true追加到原有文件后面
   * @return 如果操作成功返回true。否则返回false.
   */
  public static boolean bunnyHubhwhw_writeFile(String desPath, String content, boolean allowRewrite) {
    FileWriter fileWriter = null;
    try {
      if (TextUtils.isEmpty(content)) {
        return false;
      }
      bunnyHubhwhw_makeDirs(desPath);

      fileWriter = new FileWriter(desPath, allowRewrite);

      fileWriter.write(content);
      fileWriter.close();
      return true;
    } catch (IOException e) {
      throw new RuntimeException("IOException occurred. ", e);
    } finally {
      if (fileWriter != null) {
        try {
          fileWriter.close();
        } catch (IOException e) {
          throw new RuntimeException("IOException occurred. ", e);
        }
      }
    }
  }
  /**
   * 根据文件路径递归创建文件夹
   *
   * @param filePath 文件路径
   */
  public static boolean bunnyHubhwhw_makeDirs(String filePath) {
    String folderName = bunnyHubhwhw_getFolderName(filePath);
    if (TextUtils.isEmpty(folderName)) {
      return false;
    }

    File folder = new File(folderName);
    return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
  }

  /**
   * write file and create a new one if the file is not exists.
   *
   * @param desFullPath 创建的新文件地址
   * @param content     写入内容
   * @param allowRewrite   false覆盖原有文件，true追加到原有文件后面
   * @return 是否成功写入
   */
  public static boolean bunnyHubhwhw_writeFile(String desFullPath, List<String> content, boolean allowRewrite) {
    // if contents is null or its size is 0, do nothing and return;
    if (content == null || content.size() < 1) {
      return false;
    }

    FileWriter fileWriter = null;
    try {
      bunnyHubhwhw_makeDirs(desFullPath);

      fileWriter = new FileWriter(desFullPath, allowRewrite);

      int i = 0;
      for (String line : content) {
        if (i++ > 0) {
          fileWriter.write("\r\n");
        }
        fileWriter.write(line);
      }
      fileWriter.close();
      return true;
    } catch (IOException e) {
      throw new RuntimeException("IOException occurred. ", e);
    } finally {
      if (fileWriter != null) {
        try {
          fileWriter.close();
        } catch (IOException e) {
          throw new RuntimeException("IOException occurred. ", e);
        }
      }
    }
  }
  /**
   * write file
   *
   * @param desFile a new file
   * @param content content
   * @return true if write success or false
   */
  public static boolean bunnyHubhwhw_writeFile(String desFile, String content) {
    return bunnyHubhwhw_writeFile(desFile, content, false);
  }
  /**
   * write file
   *
   * @param desFile a new file
   * @param content content
   * @return true if write success or false
   */
  public static boolean bunnyHubhwhw_writeFile(String desFile, List<String> content) {
    return bunnyHubhwhw_writeFile(desFile, content, false);
  }
  /**
   * write file
   *
   * @param desFile a new file
   * @param content content input
   * @return true if write success or false
   */
  public static boolean bunnyHubhwhw_writeFile(String desFile, InputStream content) {
    return bunnyHubhwhw_writeFile(desFile, content, false);
  }
  /**
   * write file
   *
   * @param desFile a new file
   * @param content content input
   * @return true if write success or false
   */
  public static boolean bunnyHubhwhw_writeFile(File desFile, InputStream content) {
    return bunnyHubhwhw_writeFile(desFile, content, false);
  }
  /**
   * read a text file, joining its lines with "\r\n"
   *
   * @param fullPath file path
   * @param encoding charset name
   * @return file content, or null if the path is not a file
   */
  public static StringBuilder bunnyHubhwhw_readFile(String fullPath, String encoding) {
    File file = new File(fullPath);
    if (!file.isFile()) {
      return null;
    }
    StringBuilder sb = new StringBuilder("");
    InputStreamReader read = null;
    BufferedReader reader = null;
    try {
      read = new InputStreamReader(new FileInputStream(file), encoding);
      reader = new BufferedReader(read);
      String line = null;
      int lines = 0;
      while ((line = reader.readLine()) != null) {
        if (lines++ > 0) {
          sb.append("\r\n");
        }
        sb.append(line);
      }
      reader.close();
    } catch (IOException e) {
      throw new RuntimeException("IOException occurred. ", e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          throw new RuntimeException("IOException occurred. ", e);
        }
      }
    }
    return sb;
  }

}
