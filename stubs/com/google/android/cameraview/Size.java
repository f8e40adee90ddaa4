// Stand-in for the camera wrapper com.google.android.cameraview (a camera device these machines
// lack): a picture size, ordered by area.
package com.google.android.cameraview;

public class Size implements Comparable<Size> {
  private final int width;
  private final int height;

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  @Override
  public int compareTo(Size another) {
    return Long.compare((long) width * height, (long) another.width * another.height);
  }

  @Override
  public String toString() {
    return width + "x" + height;
  }
}
