// Stand-in for React Native's bridge (the host app): only what this module calls.
// A ContextWrapper on the app context; getJSModule gives the event emitter that the host handed it.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactApplicationContext extends ContextWrapper {
  private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter;

  public ReactApplicationContext(Context base, DeviceEventManagerModule.RCTDeviceEventEmitter emitter) {
    super(base.getApplicationContext());
    this.emitter = emitter;
  }

  public <T> T getJSModule(Class<T> moduleInterface) {
    return moduleInterface.cast(emitter);
  }
}
