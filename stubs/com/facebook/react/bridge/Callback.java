// Stand-in for React Native's bridge (the host app): only what this module calls.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
