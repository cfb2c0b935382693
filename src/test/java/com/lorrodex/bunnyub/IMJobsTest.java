/*
 * Drives BunnyHubIMNativeModule through its package the way JavaScript would, with an emitter that
 * records each event's name and data as text and a Callback that records the first argument of
 * each answer. StandInCloud sets profiles and sends messages to the logged-in user, and direct
 * V2TIMManager calls read back what the module sent. Each test gets a fresh module initialised
 * with the same app ID, and user IDs carry a nanoTime tag, so no test reuses another test's users.
 * Answers are checked right after each call returns, so the module and SDK must answer before
 * returning.
 */
package com.lorrodex.bunnyub;

import static org.junit.Assert.*;

import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.imsdk.v2.StandInCloud;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMJobsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final List<String[]> events = new ArrayList<>();
  private final List<String> answers = new ArrayList<>();
  /**
   * Keeps only args[0] as text; answer() and answerArray() parse the newest entry, which belongs
   * to the call just made.
   */
  private final Callback callback = args -> answers.add(String.valueOf(args[0]));
  /**
   * For SDK calls that a test makes directly and whose outcome it ignores.
   */
  private final V2TIMCallback quiet = new V2TIMCallback() {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(int code, String desc) {
    }
  };
  private List<NativeModule> modules;
  private BunnyHubIMNativeModule module;
  private String me;
  private String alice;

  @Before
  public void setUp() {
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication(),
        (name, data) -> events.add(new String[] {name, String.valueOf(data)}));
    modules = new BunnyHubIMPackage().createNativeModules(context);
    module = (BunnyHubIMNativeModule) modules.get(0);
    // Runs before every test, so each test starts with the sdkLog events of this init already
    // recorded.
    module.bunnyHub_initIM(1400000001);
    String tag = Long.toString(System.nanoTime());
    me = "me" + tag;
    alice = "alice" + tag;
  }

  /**
   * Throws IndexOutOfBoundsException if nothing has answered yet.
   */
  private JSONObject answer() throws Exception {
    return new JSONObject(answers.get(answers.size() - 1));
  }

  private JSONArray answerArray() throws Exception {
    return new JSONArray(answers.get(answers.size() - 1));
  }

  /**
   * Parses the data of each event with that name as a JSON object, in emit order.
   */
  private List<JSONObject> events(String name) throws Exception {
    List<JSONObject> found = new ArrayList<>();
    for (String[] event : events) {
      if (event[0].equals(name)) {
        found.add(new JSONObject(event[1]));
      }
    }
    return found;
  }

  private void login() throws Exception {
    // "sig" is accepted here, while failuresAnswerWithErrors shows that an empty signature is
    // refused with code 2.
    module.bunnyHub_loginIM(1400000001, me, "sig", callback);
    assertTrue(answer().getBoolean("succeed"));
  }

  private File media(String name, String content) throws Exception {
    File file = tmp.newFile(name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private static String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
  }

  /**
   * The send order is text, custom, image, sound; the history tests rely on it, such as types 1 to
   * 4 oldest first, or the sound at index 0 newest first.
   */
  private void peerSendsEachKind() throws Exception {
    StandInCloud.sendText(alice, me, "hi");
    StandInCloud.sendCustom(alice, me, "{\"gift\":7}");
    StandInCloud.sendImage(alice, me, media("cat.png", "image bytes").getPath());
    StandInCloud.sendSound(alice, me, media("hello.amr", "sound bytes").getPath(), 4);
  }

  /**
   * The list is returned right after the call, so the SDK must deliver the history before
   * returning; an error fails the test.
   */
  private List<V2TIMMessage> sentTo(String user) {
    List<V2TIMMessage> found = new ArrayList<>();
    // With null as the last message, the list comes newest first, as sendsATextWithItsOfflineDesc
    // relies on when it reads index 0 as the later send.
    V2TIMManager.getMessageManager().getC2CHistoryMessageList(user, 10, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
      @Override
      public void onSuccess(List<V2TIMMessage> messages) {
        found.addAll(messages);
      }

      @Override
      public void onError(int code, String desc) {
        fail(desc);
      }
    });
    return found;
  }

  @Test
  public void packageRegistersTheModule() {
    assertEquals(1, modules.size());
    // JavaScript finds the module under MyIMNativeModule, not under its class name.
    assertEquals("MyIMNativeModule", modules.get(0).getName());
    assertTrue(new BunnyHubIMPackage().createViewManagers(null).isEmpty());
  }

  @Test
  public void initLogsToSdkLogEvents() throws Exception {
    List<JSONObject> logs = events("sdkLog");
    // Counts only the three logs from setUp's init; the first has type nativelog.
    assertEquals(3, logs.size());
    assertEquals("nativelog", logs.get(0).getString("type"));
    // App ID 0 is refused and adds four more sdkLog events: 3 + 4 = 7.
    module.bunnyHub_initIM(0);
    assertEquals("a refused init logs once more", 7, events("sdkLog").size());
  }

  @Test
  public void loginStatusFollowsLoginAndLogout() throws Exception {
    login();
    module.bunnyHub_getLoginStatus(callback);
    // Status is 1 while logged in and 3 after logout.
    assertEquals(1, answer().getInt("status"));
    module.bunnyHub_logoutIM(callback);
    assertTrue(answer().getBoolean("succeed"));
    module.bunnyHub_getLoginStatus(callback);
    assertEquals(3, answer().getInt("status"));
  }

  @Test
  public void loginListensForMessages() throws Exception {
    login();
    StandInCloud.sendText(alice, me, "hello");
    // Login alone registers the listener: a text from alice becomes an onRecvTextMessage event
    // with no further call.
    assertEquals("hello", events("onRecvTextMessage").get(0).getString("content"));
  }

  @Test
  public void logoutStopsListening() throws Exception {
    login();
    module.bunnyHub_logoutIM(callback);
    assertTrue(answer().getBoolean("succeed"));
    // Alice is logged in directly so a message can reach a user; no event reaches the module
    // afterward, so its listener is gone after logout.
    V2TIMManager.getInstance().login(alice, "sig", quiet);
    StandInCloud.sendText(me, alice, "to alice");
    assertTrue(events("onRecvTextMessage").isEmpty());
  }

  @Test
  public void sendsAC2CText() throws Exception {
    login();
    module.bunnyHub_sendC2CTextMessage("Are you there?", alice, callback);
    assertEquals("success", answer().getString("result"));
    V2TIMMessage sent = sentTo(alice).get(0);
    assertEquals("Are you there?", sent.getTextElem().getText());
    // The stored message is marked as sent by self.
    assertTrue(sent.isSelf());
  }

  @Test
  public void sendsATextWithItsOfflineDesc() throws Exception {
    login();
    module.bunnyHub_sendTextMessage(alice, "plain", false, callback);
    assertEquals("success", answer().getString("result"));
    module.bunnyHub_sendTextMessage(alice, "(smile)", true, callback);
    List<V2TIMMessage> sent = sentTo(alice);
    assertEquals("(smile)", sent.get(0).getTextElem().getText());
    // With true, the offline push desc is [Sticker] instead of the text; with false it is the text
    // itself.
    assertEquals("[Sticker]", sent.get(0).getOfflinePushInfo().getDesc());
    assertEquals("plain", sent.get(1).getOfflinePushInfo().getDesc());
  }

  @Test
  public void sendsASoundCopiedIntoTheFilesDir() throws Exception {
    login();
    File voice = media("voice.amr", "voice");
    // The Uri's bytes are copied into the app's external files directory under the same name
    // before sending, and duration 3 reaches the sound elem.
    module.bunnyHub_sendSoundMessage(alice, Uri.fromFile(voice).toString(), 3, callback);
    assertEquals("success", answer().getString("result"));
    File copy = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "voice.amr");
    assertEquals("voice", read(copy.getPath()));
    assertEquals(3, sentTo(alice).get(0).getSoundElem().getDuration());
  }

  @Test
  public void sendsAnImageWithUploadProgress() throws Exception {
    login();
    String uri = Uri.fromFile(media("photo.png", "photo")).toString();
    module.bunnyHub_sendImgMessage(alice, uri, callback);
    assertEquals("success", answer().getString("result"));
    File copy = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
    assertEquals("photo", read(copy.getPath()));
    // Progress events run from finished 0 to 100 and carry the original Uri string, so JavaScript
    // can match them to its request.
    List<JSONObject> progress = events("onImUploadImgProgress");
    assertEquals(0, progress.get(0).getInt("finished"));
    assertEquals(100, progress.get(progress.size() - 1).getInt("finished"));
    assertEquals(uri, progress.get(0).getString("imgUri"));
    assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, sentTo(alice).get(0).getElemType());
  }

  @Test
  public void getsUsersInfo() throws Exception {
    StandInCloud.setProfile(alice, "Alice", "https://example.com/a.png", 1, 3);
    login();
    // Comma-separated IDs; the unknown third ID gives no entry, leaving two users in request
    // order.
    module.bunnyHub_getUsersInfo(alice + "," + me + ",nobody" + me, callback);
    JSONArray users = answerArray();
    assertEquals(2, users.length());
    JSONObject first = users.getJSONObject(0);
    assertEquals(Arrays.asList("Alice", "https://example.com/a.png", alice, 1, 3), Arrays.asList(first.get("nickname"),
        first.get("faceUrl"), first.get("userID"), first.get("role"), first.get("level")));
    assertEquals(me, users.getJSONObject(1).getString("userID"));
  }

  @Test
  public void c2cHistoryIsFormattedWithMediaAndMarkedRead() throws Exception {
    login();
    module.bunnyHub_getC2CHistoryMessageList(alice, 10, callback);
    // An empty history still answers, with an empty array.
    assertEquals("an empty history answers too", 0, answerArray().length());
    module.bunnyHub_sendC2CTextMessage("mine", alice, callback);
    peerSendsEachKind();
    module.bunnyHub_getC2CHistoryMessageList(alice, 10, callback);
    JSONArray history = answerArray();
    // One own text plus four from alice, newest first: the sound is at index 0 and the own text at
    // index 4.
    assertEquals(5, history.length());
    JSONObject sound = history.getJSONObject(0);
    assertEquals("sound", sound.getString("type"));
    assertEquals(4, sound.getInt("duration"));
    // Media entries carry a local uri whose file holds the bytes alice sent.
    assertEquals("sound bytes", read(sound.getString("uri")));
    JSONObject image = history.getJSONObject(1);
    assertEquals("image", image.getString("type"));
    assertEquals("image bytes", read(image.getString("uri")));
    assertEquals("{\"gift\":7}", history.getJSONObject(2).getString("msgContent"));
    assertEquals("hi", history.getJSONObject(3).getString("msgContent"));
    assertFalse(history.getJSONObject(3).getBoolean("isSelf"));
    assertEquals(alice, history.getJSONObject(4).getString("userID"));
    assertTrue(history.getJSONObject(4).getBoolean("isSelf"));
    module.bunnyHub_getConversationList(callback);
    // Fetching the history marked alice's message read, so unreadCount is back to 0.
    assertEquals(0, answerArray().getJSONObject(0).getInt("unreadCount"));
  }

  @Test
  public void marksAConversationRead() throws Exception {
    login();
    StandInCloud.sendText(alice, me, "one");
    module.bunnyHub_getConversationList(callback);
    assertEquals(1, answerArray().getJSONObject(0).getInt("unreadCount"));
    // Takes the bare user ID, while deleteConversation takes the c2c_ conversation ID.
    module.bunnyHub_markC2CMessageAsRead(alice, callback);
    assertEquals("success", answer().getString("result"));
    module.bunnyHub_getConversationList(callback);
    assertEquals(0, answerArray().getJSONObject(0).getInt("unreadCount"));
  }

  @Test
  public void historyListAnswersOnceOldestFirst() throws Exception {
    login();
    peerSendsEachKind();
    module.bunnyHub_getHistoryMessageList(alice, callback);
    // Exactly two answers, login's and one for the whole history, so the history is answered once,
    // not per message.
    assertEquals(2, answers.size());
    JSONArray history = answerArray();
    assertEquals(4, history.length());
    for (int i = 0; i < 4; i++) {
      // Each entry holds its message as JSON text under value; oldest first, so the type runs 1 to
      // 4 in send order.
      JSONObject message = new JSONObject(history.getJSONObject(i).getString("value"));
      assertEquals(i + 1, message.getInt("type"));
      assertEquals(alice, message.getString("userID"));
    }
  }

  @Test
  public void listsConversationsNewestFirst() throws Exception {
    StandInCloud.setProfile(alice, "Alice", "https://example.com/a.png", 0, 0);
    login();
    StandInCloud.sendText(alice, me, "from alice");
    StandInCloud.sendCustom("bob" + me, me, "{\"ping\":1}");
    module.bunnyHub_getConversationList(callback);
    JSONArray list = answerArray();
    assertEquals(2, list.length());
    // Bob's message came last, so newest first puts it at index 0; with no profile, showname falls
    // back to the user ID.
    JSONObject bob = list.getJSONObject(0);
    assertEquals("c2c_bob" + me, bob.getString("conv_id"));
    assertEquals("bob" + me, bob.getString("showname"));
    assertEquals("{\"ping\":1}", bob.getString("lastMessage"));
    JSONObject first = list.getJSONObject(1);
    // unreadCount is 1 for alice's unread text, and lastMessageType 1 matches the text type seen
    // in the history list.
    assertEquals(Arrays.asList(1, alice, "Alice", "https://example.com/a.png", 1, "from alice", 1),
        Arrays.asList(first.get("type"), first.get("userID"), first.get("showname"), first.get("faceUrl"),
            first.get("unreadCount"), first.get("lastMessage"), first.get("lastMessageType")));
  }

  @Test
  public void deletesAConversation() throws Exception {
    login();
    StandInCloud.sendText(alice, me, "bye");
    // A one-to-one conversation ID is c2c_ plus the user ID, the same form conv_id takes in the
    // list.
    module.bunnyHub_deleteConversation("c2c_" + alice, callback);
    assertEquals("success", answer().getString("result"));
    module.bunnyHub_getConversationList(callback);
    assertEquals(0, answerArray().length());
  }

  @Test
  public void arrivingMessagesAreEmittedByKind() throws Exception {
    // A profile set before the messages arrive supplies the nickname in the text event.
    StandInCloud.setProfile(alice, "Alice", "", 0, 0);
    login();
    peerSendsEachKind();
    JSONObject text = events("onRecvTextMessage").get(0);
    assertEquals(Arrays.asList(alice, "Alice", "text", "hi"),
        Arrays.asList(text.get("userID"), text.get("nickname"), text.get("type"), text.get("content")));
    assertEquals("{\"gift\":7}", events("onRecvCustomMessage").get(0).getString("content"));
    assertEquals("image bytes", read(events("onRecvImageMessage").get(0).getString("uri")));
    JSONObject sound = events("onRecvSoundMessage").get(0);
    assertEquals("sound bytes", read(sound.getString("uri")));
    assertEquals(4, sound.getInt("duration"));
  }

  @Test
  public void simpleListenerEmitsTextAndCustom() throws Exception {
    login();
    // The simple listener emits under other event names: the text as JSON under value, the custom
    // message as an object whose type names its event and whose value is JSON.
    module.bunnyHub_addSimpleMsgListener();
    StandInCloud.sendText(alice, me, "hi");
    StandInCloud.sendCustom(alice, me, "data");
    JSONObject text = new JSONObject(events("onRecvC2CTextMessage").get(0).getString("value"));
    assertEquals(alice, text.getString("userID"));
    assertEquals("hi", text.getString("text"));
    JSONObject custom = events("onRecvC2CCustomMessage").get(0);
    assertEquals("onRecvC2CCustomMessage", custom.getString("type"));
    assertEquals("data", new JSONObject(custom.getString("value")).getString("text"));
  }

  @Test
  public void failuresAnswerWithErrors() throws Exception {
    // Logs out directly first, so the module's logout fails and the calls below run with no user
    // logged in.
    V2TIMManager.getInstance().logout(quiet);
    module.bunnyHub_logoutIM(callback);
    assertFalse(answer().getBoolean("succeed"));
    module.bunnyHub_sendTextMessage(alice, "x", false, callback);
    assertEquals("error", answer().getString("result"));
    module.bunnyHub_loginIM(1400000001, me, "", callback);
    assertFalse(answer().getBoolean("succeed"));
    // An empty signature fails login with code 2.
    assertEquals(2, answer().getInt("code"));
    answers.clear();
    module.bunnyHub_getUsersInfo(alice, callback);
    module.bunnyHub_getC2CHistoryMessageList(alice, 10, callback);
    module.bunnyHub_getConversationList(callback);
    // Each of the three queries answers exactly once, with result error.
    assertEquals(3, answers.size());
    for (String error : answers) {
      assertEquals("error", new JSONObject(error).getString("result"));
    }

    login();
    // A Uri to a file that does not exist ends in an error answer rather than a send.
    module.bunnyHub_sendSoundMessage(alice, Uri.fromFile(new File(tmp.getRoot(), "missing.amr")).toString(), 1, callback);
    assertEquals("error", answer().getString("result"));
    module.bunnyHub_deleteConversation("c2c_nobody" + me, callback);
    assertEquals("error", answer().getString("result"));
    // Deleting an unknown conversation answers error and includes a code.
    assertTrue(answer().has("code"));
  }
}
