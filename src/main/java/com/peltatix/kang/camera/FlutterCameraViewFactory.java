/*
 * Builds a new FlutterCameraView for each platform view Flutter creates, passing on the stored
 * Activity and messenger together with the view id. Creation arguments are decoded with the
 * standard message codec and must arrive as a map, since they are cast to one.
 */
package com.peltatix.kang.camera;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class FlutterCameraViewFactory extends PlatformViewFactory {
  private final BinaryMessenger messenger;

    private Activity activity;

  public FlutterCameraViewFactory(Activity activity, BinaryMessenger messenger) {
    super(StandardMessageCodec.INSTANCE);
      this.activity = activity;
    this.messenger = messenger;
  }

  // 创建 CameraView,每次调用创建最新的
  @Override
  public PlatformView create(Context context, int viewId, Object args) {
    @SuppressWarnings("unchecked")
    Map<String, Object> params = (Map<String, Object>) args;
    return new FlutterCameraView(context, activity, messenger, viewId, params);
  }
}
