// Example host: does React Native's part for the module under Robolectric, driven by a calls file
// (-Dcalls=FILE). Each line is `<method> <JSON array>`, `peer <userID> text|custom|image|sound ...`
// or `profile <userID> <nickname> <faceUrl> <role> <level>`; blank and # lines are skipped.
package com.lorrodex.bunnyub.example;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorrodex.bunnyub.BunnyHubIMPackage;
import com.tencent.imsdk.v2.StandInCloud;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs under Robolectric so the Android classes behind the application context work on a plain
 * JVM; main starts this single test through JUnit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
  /**
   * Marks an argument slot that got no JSON value or a value of the wrong type; a plain Object
   * equals none of the converted values, so args.contains(NO) finds only these marks.
   */
  private static final Object NO = new Object();

  public static void main(String[] args) {
    // Exits 0 only if the test passed, so a script can check the exit status; each failure's trace
    // is printed first.
    Result result = JUnitCore.runClasses(ExampleHost.class);
    for (Failure failure : result.getFailures()) {
      System.out.println("failed " + failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    // The lambda is the device event emitter, so each event the module emits becomes an event line
    // with its name and data.
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication(),
        (name, data) -> System.out.println("event " + name + " " + data));
    NativeModule module = new BunnyHubIMPackage().createNativeModules(context).get(0);
    // The calls property must name a readable file; if it is unset or unreadable, the test fails
    // before any call is made.
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      // Splits at the first space only, so the rest stays whole: "peer alice text hi there" gives
      // "peer" and "alice text hi there".
      String[] words = line.split(" ", 2);
      try {
        if (words[0].equals("peer")) {
          // Three fields, so the message text keeps its spaces: "alice text hi there" gives alice,
          // text and "hi there".
          peer(words[1].split(" ", 3));
        } else if (words[0].equals("profile")) {
          // Splits on every space, so nickname and faceUrl must not contain spaces; role and level
          // must parse as ints.
          String[] p = words[1].split(" ");
          StandInCloud.setProfile(p[0], p[1], p[2], Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        } else {
          // A method name with no array is called as if "[]" were given.
          call(module, words[0], new JSONArray(words.length > 1 ? words[1] : "[]"));
        }
      } catch (Exception e) {
        // Reflection wraps what the module method throws, so the cause is printed instead; after
        // any error the loop goes on with the next line.
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        System.out.println("error " + words[0] + " " + cause);
      }
    }
  }

  private static void peer(String[] p) throws Exception {
    // Each peer message goes to whatever getLoginUser returns, so peer lines belong after a login
    // line.
    String to = V2TIMManager.getInstance().getLoginUser();
    switch (p[1]) {
      case "text":
        StandInCloud.sendText(p[0], to, p[2]);
        break;
      case "custom":
        StandInCloud.sendCustom(p[0], to, p[2]);
        break;
      case "image":
        StandInCloud.sendImage(p[0], to, p[2]);
        break;
      case "sound":
        // The last field is "<path> <seconds>": "a.amr 4" gives path a.amr and duration 4, so the
        // path must not contain spaces.
        String[] sound = p[2].split(" ");
        StandInCloud.sendSound(p[0], to, sound[0], Integer.parseInt(sound[1]));
        break;
      default:
        throw new IllegalArgumentException("unknown message kind " + p[1]);
    }
  }

  /** Calls the public method of that name whose parameters, less its Callback, take the JSON values. */
  private static void call(NativeModule module, String name, JSONArray json) throws Exception {
    // Every public method with that name is tried, in the order getMethods gives; the first one
    // that takes exactly the JSON values is invoked.
    for (Method method : module.getClass().getMethods()) {
      if (!method.getName().equals(name)) {
        continue;
      }
      Class<?>[] types = method.getParameterTypes();
      List<Object> args = new ArrayList<>();
      int next = 0;
      for (Class<?> type : types) {
        if (type == Callback.class) {
          // Each Callback parameter gets its own printer and uses no JSON value, so a method
          // taking (int, String, String, Callback) is called with a three-value array.
          args.add((Callback) values -> System.out.println("callback " + name + " " + toJson(values)));
        } else {
          // JSON values are used in order; a parameter past the end of the array, or one that
          // convert refuses, gets NO.
          args.add(next < json.length() ? convert(type, json.get(next++)) : NO);
        }
      }
      // Skips this method if a JSON value is left over or a slot holds NO: ["alice","hi"] for
      // (String, String, boolean, Callback) leaves the boolean slot as NO.
      if (next != json.length() || args.contains(NO)) {
        continue;
      }
      Object value = method.invoke(module, args.toArray());
      // Void methods answer only through their callbacks; any other result is printed as a return
      // line.
      if (method.getReturnType() != void.class) {
        System.out.println("return " + name + " " + value);
      }
      return;
    }
    // Reached when no public method of that name fits the array; run prints it as an error line.
    throw new NoSuchMethodException(name + " taking " + json);
  }

  /**
   * Fills only int, boolean and String parameters; numbers are narrowed with intValue, so 3.7
   * becomes 3, and JSON null, objects or arrays give NO.
   */
  private static Object convert(Class<?> type, Object value) {
    if (type == int.class && value instanceof Number) {
      return ((Number) value).intValue();
    } else if (type == boolean.class && value instanceof Boolean || type == String.class && value instanceof String) {
      return value;
    }
    return NO;
  }

  /**
   * Joins each value's toString with commas inside brackets; strings are not quoted, so the line
   * is JSON only when each value prints itself as JSON.
   */
  private static String toJson(Object[] values) {
    StringBuilder out = new StringBuilder("[");
    for (int i = 0; i < values.length; i++) {
      out.append(i > 0 ? "," : "").append(values[i]);
    }
    return out.append("]").toString();
  }
}
