// Stand-in for the camera wrapper com.google.android.cameraview, which drives a camera device
// that these machines lack: only the members that the project calls.
package com.google.android.cameraview;

public class AspectRatio {
  private final int x;
  private final int y;

  private AspectRatio(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public static AspectRatio of(int x, int y) {
    return new AspectRatio(x, y);
  }

  public boolean matches(Size size) {
    return (long) size.getWidth() * y == (long) size.getHeight() * x;
  }
}
