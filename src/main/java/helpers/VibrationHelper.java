package helpers;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** Runs a vibration pattern (off/on times in ms), repeating from index repeat, or once with -1. */
public class VibrationHelper {
  private final Vibrator vibrator;

  public VibrationHelper(Context context) {
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  }

  @SuppressWarnings("deprecation")
  public void start(long[] pattern, int repeat) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
    } else {
      vibrator.vibrate(pattern, repeat);
    }
  }

  public void stop() {
    vibrator.cancel();
  }
}
