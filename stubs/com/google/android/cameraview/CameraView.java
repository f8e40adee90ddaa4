// Stand-in for the camera wrapper com.google.android.cameraview, which drives a camera device
// that these machines lack. The stand-in device has a back and a front camera, each with its own
// picture sizes; start() opens the chosen one, and takePicture makes a plain JPEG of the chosen
// picture size and hands it to the callbacks on the main thread.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Exposure compensation, auto-focus, the picture options and the fallback flag are stored or taken
 * but never used, and every picture is a plain gray JPEG reported with orientation 0; the real
 * camera view applies these settings to the photo it returns.
 */
public class CameraView extends View {
  public static final int FACING_BACK = 0;
  public static final int FACING_FRONT = 1;

  private static final Size[][] DEVICE_SIZES = {
      {new Size(640, 480), new Size(1280, 720), new Size(1280, 960), new Size(2048, 1536), new Size(5120, 3840)},
      {new Size(640, 480), new Size(1280, 720), new Size(1600, 1200)}
  };

  private final List<Callback> callbacks = new ArrayList<>();
  private int facing = FACING_BACK;
  private boolean opened;
  private Size pictureSize;
  private float exposureCompensation;
  private boolean autoFocus;

  public CameraView(Context context, boolean fallbackToOldApi) {
    super(context);
  }

  public void setExposureCompensation(float exposureCompensation) {
    this.exposureCompensation = exposureCompensation;
  }

  public void addCallback(Callback callback) {
    callbacks.add(callback);
  }

  public void setAutoFocus(boolean autoFocus) {
    this.autoFocus = autoFocus;
  }

  public void setFacing(int facing) {
    this.facing = facing;
  }

  public int getFacing() {
    return facing;
  }

  public boolean isCameraOpened() {
    return opened;
  }

  public void start() {
    opened = true;
    pictureSize = null;
    for (Callback callback : callbacks) {
      callback.onCameraOpened(this);
    }
  }

  public void stop() {
    opened = false;
  }

  public SortedSet<Size> getAvailablePictureSizes(AspectRatio ratio) {
    SortedSet<Size> sizes = new TreeSet<>();
    for (Size size : DEVICE_SIZES[facing]) {
      if (ratio.matches(size)) {
        sizes.add(size);
      }
    }
    return sizes;
  }

  public void setPictureSize(Size size) {
    pictureSize = size;
  }

  public Size getPictureSize() {
    return pictureSize;
  }

  public void takePicture(ReadableMap options) {
    if (!opened) {
      return;
    }
    Size size = pictureSize != null ? pictureSize : DEVICE_SIZES[facing][0];
    Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.RGB_565);
    bitmap.eraseColor(Color.GRAY);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
    bitmap.recycle();
    final byte[] data = out.toByteArray();
    new Handler(Looper.getMainLooper()).post(() -> {
      for (Callback callback : callbacks) {
        callback.onPictureTaken(this, data, 0);
      }
    });
  }

  public abstract static class Callback {
    public void onCameraOpened(CameraView cameraView) {
    }

    public void onPictureTaken(CameraView cameraView, byte[] data, int orientation) {
    }
  }
}
