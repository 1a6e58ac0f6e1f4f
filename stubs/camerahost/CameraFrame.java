// Stand-in for a camera frame (an ImageProxy of format YUV_420_888) made by the camera stand-in: a
// luminance plane in the sensor's orientation, grey chroma planes, and the rotation that makes it upright.
package camerahost;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.impl.TagBundle;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CameraFrame implements ImageProxy {
  private final int width;
  private final int height;
  private final PlaneProxy[] planes;
  private final ImageInfo imageInfo;
  private Rect cropRect;

  CameraFrame(byte[] luminance, int width, int height, int rotationDegrees) {
    this.width = width;
    this.height = height;
    byte[] chroma = new byte[(width / 2) * (height / 2)];
    Arrays.fill(chroma, (byte) 128);
    planes = new PlaneProxy[] {plane(luminance, width), plane(chroma, width / 2), plane(chroma.clone(), width / 2)};
    imageInfo = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0L, rotationDegrees, new Matrix(), 0);
    cropRect = new Rect(0, 0, width, height);
  }

  /** A frame of what an upright scene looks like to a sensor turned by {@code rotationDegrees} (0 or 90). */
  static CameraFrame fromUprightScene(byte[] scene, int sceneWidth, int sceneHeight, int rotationDegrees) {
    if (rotationDegrees == 0) {
      return new CameraFrame(scene, sceneWidth, sceneHeight, 0);
    }
    // Turning the sensor frame 90 degrees clockwise gives the scene, so scene (x, y) is at
    // sensor (y, sceneWidth - 1 - x).
    byte[] sensor = new byte[scene.length];
    for (int y = 0; y < sceneHeight; y++) {
      for (int x = 0; x < sceneWidth; x++) {
        sensor[(sceneWidth - 1 - x) * sceneHeight + y] = scene[y * sceneWidth + x];
      }
    }
    return new CameraFrame(sensor, sceneHeight, sceneWidth, rotationDegrees);
  }

  private static PlaneProxy plane(byte[] data, int rowStride) {
    ByteBuffer buffer = ByteBuffer.wrap(data);
    return new PlaneProxy() {
      @Override
      public int getRowStride() {
        return rowStride;
      }

      @Override
      public int getPixelStride() {
        return 1;
      }

      @Override
      public ByteBuffer getBuffer() {
        return buffer;
      }
    };
  }

  @Override
  public void close() {
    // Nothing to release: the planes are plain arrays.
  }

  @Override
  public Rect getCropRect() {
    return cropRect;
  }

  @Override
  public void setCropRect(Rect rect) {
    cropRect = rect != null ? rect : new Rect(0, 0, width, height);
  }

  @Override
  public int getFormat() {
    return ImageFormat.YUV_420_888;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public PlaneProxy[] getPlanes() {
    return planes;
  }

  @Override
  public ImageInfo getImageInfo() {
    return imageInfo;
  }

  @Override
  public Image getImage() {
    return null;
  }
}
