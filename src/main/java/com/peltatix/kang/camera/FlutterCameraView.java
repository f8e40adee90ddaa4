/*
 * Shows a camera preview inside a Flutter platform view and talks to Dart over a method channel
 * that belongs to this view alone. The constructor opens the channel, then builds and starts the
 * camera with the requested facing. Dart calls start the camera, switch facing or take a picture.
 * A taken picture's bytes are written to a timestamped file in the app's external pictures
 * directory, and the path goes back to Dart as "imagePath". Disposing stops the camera and
 * detaches the handler.
 */
package com.peltatix.kang.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.CameraView;
import com.google.android.cameraview.ReadableMap;
import com.google.android.cameraview.Size;
import com.peltatix.kang.utils.ImagerUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.SortedSet;

import okio.BufferedSink;
import okio.Okio;

public class FlutterCameraView implements PlatformView, MethodChannel.MethodCallHandler {

  private CameraView cameraView;

  private Context context;

  private MethodChannel methodChannel;

  public FlutterCameraView(
      Context context,
      Activity activity,
      BinaryMessenger messenger,
      int viewId,
      Map<String, Object> params) {
    this.context = context;
    // The view id makes each channel name unique, so Dart must use this prefix plus the same id to
    // reach this instance.
    String channelName = "com.peltatix.kang/cameraview_platform_" + viewId;
    methodChannel = new MethodChannel(messenger, channelName);
    methodChannel.setMethodCallHandler(this);
    cameraInit(params);
  }

  private void cameraInit(Map<String, Object> params) {
    if (cameraView == null) {
      cameraView = new CameraView(context, false);
      cameraView.setExposureCompensation(-1);
      cameraView.addCallback(mCallback);
      // 自动聚焦
      cameraView.setAutoFocus(true);
      // A "facing" value whose text is "0" selects the back camera; any other value, such as 1,
      // selects the front one.
      if (!"0".equals(params.get("facing").toString())) {
        cameraView.setFacing(CameraView.FACING_FRONT);
      } else {
        cameraView.setFacing(CameraView.FACING_BACK);
      }
      // 显示相机
      cameraView.start();
    }
  }

  private CameraView.Callback mCallback =
      new CameraView.Callback() {
        // 打开相机
        @Override
        public void onCameraOpened(CameraView cameraView) {
          // The loop keeps the last size met whose width lies between 800 and 5000. For widths
          // 640, 1920, 4032 and 6000 in that order it picks 4032; with none in range it falls back
          // to the set's last size.
          SortedSet<Size> sizes =
              cameraView.getAvailablePictureSizes(AspectRatio.of(4, 3));
          if (null != sizes && sizes.size() > 0) {
            Size item = null;
            for (Size size : sizes) {
              if (size.getWidth() <= 5000 && size.getWidth() >= 800) {
                item = size;
              }
            }
            if (null != item) {
              cameraView.setPictureSize(item);
            } else {
              cameraView.setPictureSize(sizes.last());
            }
          }
        }

      // 照相回调
      @Override
      public void onPictureTaken(CameraView cameraView, final byte[] data, int orientation) {
        if (data.length > 0) {
          if (null != cameraView) {
            Log.d("FlutterCameraView", "onPictureTaken" + data.length);
              // The camera stays stopped after a shot until Dart sends "cameraStart" or switches
              // facing.
              cameraView.stop();
            String dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            String ext = ImagerUtils.getLastImgType(dir);
            // The file name is the current time in milliseconds followed by the suffix ImagerUtils
            // returns for this directory.
            File file = new File(dir, System.currentTimeMillis() + ext);
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
              sink.write(data);
            } catch (IOException e) {
              e.printStackTrace();
              return;
            }
            // The path is sent to Flutter only once the photo is written.
            setSavePath(file.toString());
          }
        }
      }
    };

  // CameraView
  @Override
  public View getView() {
    return cameraView;
  }

  // flutter to native
  @Override
  public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
    if ("cameraStart".equals(methodCall.method)) {
      cameraView.start();
    } else if ("methodFacing".equals(methodCall.method)) {
      cameraView.stop();
      // Switching facing stops and restarts the camera; the argument must be a String, and "0"
      // means back.
      if (!"0".equals((String) methodCall.arguments)) {
        cameraView.setFacing(CameraView.FACING_FRONT);
      } else {
        cameraView.setFacing(CameraView.FACING_BACK);
      }
      cameraView.start();
    } else if ("methodTaken".equals(methodCall.method) && methodCall.arguments != null) {
      if(cameraView != null){
          cameraView.takePicture(new ReadableMap());
      }
    }
      // Every call, including unknown methods and a "methodTaken" without arguments, is answered
      // with success and null, so Dart never receives an error or notImplemented from here.
      result.success(null);
  }

  // 给Flutter发送消息，通知生成的文件路径
  void setSavePath(String filePath) {
    if (null != methodChannel) {
      methodChannel.invokeMethod("imagePath", filePath);
    }
  }

  @Override
  public void dispose() {
    cameraView.stop();
    methodChannel.setMethodCallHandler(null);
  }
}
