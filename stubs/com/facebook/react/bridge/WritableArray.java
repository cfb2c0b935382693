// Stand-in for React Native's bridge (the host app): only what this module calls.
// Backed by a list; toString prints it as JSON, as JavaScript would receive it.
package com.facebook.react.bridge;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class WritableArray {
  private final List<WritableMap> values = new ArrayList<>();

  public void pushMap(WritableMap map) {
    values.add(map);
  }

  @Override
  public String toString() {
    JSONArray json = new JSONArray();
    for (WritableMap map : values) {
      json.put(((WritableNativeMap) map).toJson());
    }
    return json.toString();
  }
}
