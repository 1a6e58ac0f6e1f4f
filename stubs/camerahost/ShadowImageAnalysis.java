// Stand-in for CameraX's analysis pipeline (a Robolectric shadow): no camera runs here, so the analyzer a
// screen sets is kept, and frames from the camera stand-in (ShadowProcessCameraProvider) are handed to it
// on the executor it was set with. Enabled in robolectric.properties.
package camerahost;

import androidx.camera.core.ImageAnalysis;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(ImageAnalysis.class)
public class ShadowImageAnalysis {
  private Executor executor;
  private ImageAnalysis.Analyzer analyzer;

  @Implementation
  protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
    this.executor = executor;
    this.analyzer = analyzer;
  }

  @Implementation
  protected void clearAnalyzer() {
    executor = null;
    analyzer = null;
  }

  boolean analyze(CameraFrame frame) {
    if (analyzer == null) {
      return false;
    }
    ImageAnalysis.Analyzer target = analyzer;
    executor.execute(() -> target.analyze(frame));
    return true;
  }
}
