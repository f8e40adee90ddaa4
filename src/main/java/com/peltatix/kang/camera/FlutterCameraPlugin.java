/*
 * Registers a platform-view factory under the "com.peltatix.kang/cameraview" type when attached to
 * a Flutter engine, handing it the Activity given at construction and the engine's messenger;
 * detaching does nothing.
 */
package com.peltatix.kang.camera;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterCameraPlugin implements FlutterPlugin {

  private Activity activity;

  public FlutterCameraPlugin(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    final BinaryMessenger messenger = binding.getBinaryMessenger();
    binding
        .getPlatformViewRegistry()
        .registerViewFactory(
            "com.peltatix.kang/cameraview", new FlutterCameraViewFactory(activity, messenger));
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {}

}
