// Stand-in for the camera device and CameraX's camera service (a Robolectric shadow): no camera runs
// here, so the provider only keeps which use cases are bound to which screen, and the camera "looks at"
// a printed label when a test says so: the label is drawn into a YUV frame in the sensor's orientation
// and handed to each bound analysis use case's analyzer, as CameraX does. Enabled in robolectric.properties.
package camerahost;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(ProcessCameraProvider.class)
public class ShadowProcessCameraProvider {
  /** A back camera held in portrait: the sensor's frames need turning 90 degrees to be upright. */
  public static final int SENSOR_ROTATION = 90;
  static final int SCENE_WIDTH = 480;
  static final int SCENE_HEIGHT = 640;

  private static ProcessCameraProvider provider;
  private final Map<UseCase, LifecycleOwner> bound = new LinkedHashMap<>();

  @Implementation
  protected static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    if (provider == null) {
      provider = Shadow.newInstance(ProcessCameraProvider.class,
          new Class<?>[] {LifecycleCameraProviderImpl.class}, new Object[] {new LifecycleCameraProviderImpl()});
    }
    return Futures.immediateFuture(provider);
  }

  @Implementation
  protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    for (UseCase useCase : useCases) {
      bound.put(useCase, owner);
    }
    return null;
  }

  @Implementation
  protected void unbind(UseCase... useCases) {
    for (UseCase useCase : useCases) {
      bound.remove(useCase);
    }
  }

  @Implementation
  protected void unbindAll() {
    bound.clear();
  }

  /**
   * The camera sees a label printing {@code code} as a Code 128 barcode. Each analysis use case
   * bound to a started screen gets the frame on its executor; returns how many got it.
   */
  public static int showLabel(String code) {
    byte[] scene = new byte[SCENE_WIDTH * SCENE_HEIGHT];
    Arrays.fill(scene, (byte) 0xFF);
    try {
      BitMatrix label = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, SCENE_WIDTH - 40, 160);
      int left = (SCENE_WIDTH - label.getWidth()) / 2;
      int top = (SCENE_HEIGHT - label.getHeight()) / 2;
      for (int y = 0; y < label.getHeight(); y++) {
        for (int x = 0; x < label.getWidth(); x++) {
          if (label.get(x, y)) {
            scene[(top + y) * SCENE_WIDTH + left + x] = 0;
          }
        }
      }
    } catch (WriterException e) {
      throw new IllegalArgumentException(e);
    }
    return deliver(CameraFrame.fromUprightScene(scene, SCENE_WIDTH, SCENE_HEIGHT, SENSOR_ROTATION));
  }

  /** Hands one frame to the analyzers of the bound analysis use cases of started screens. */
  static int deliver(CameraFrame frame) {
    if (provider == null) {
      return 0;
    }
    ShadowProcessCameraProvider camera = Shadow.extract(provider);
    int delivered = 0;
    for (Map.Entry<UseCase, LifecycleOwner> entry : new LinkedHashMap<>(camera.bound).entrySet()) {
      if (entry.getKey() instanceof ImageAnalysis
          && entry.getValue().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
        ShadowImageAnalysis analysis = Shadow.extract(entry.getKey());
        if (analysis.analyze(frame)) {
          delivered++;
        }
      }
    }
    return delivered;
  }

  @Resetter
  public static void reset() {
    provider = null;
  }
}
