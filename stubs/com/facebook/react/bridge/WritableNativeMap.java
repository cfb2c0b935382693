// Stand-in for React Native's bridge (the host app): only what this module calls.
// Backed by an ordered map; toString prints it as JSON, as JavaScript would receive it.
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  @Override
  public void putString(String key, String value) {
    values.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    values.put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      for (Map.Entry<String, Object> e : values.entrySet()) {
        json.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return json;
  }

  @Override
  public String toString() {
    return toJson().toString();
  }
}
