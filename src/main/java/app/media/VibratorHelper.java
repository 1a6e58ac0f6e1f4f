/*
 * Wraps the system vibrator for one step's haptic settings. The constructor stores a Vibrator and
 * the settings only when the step has enabled settings, the API level is at least M and vibrate
 * permission holds. Otherwise both fields stay null, and cancel and vibrateWaveform do nothing.
 * vibrateWaveform plays the configured timings and amplitudes only on API Q and above, and
 * exceptions are printed rather than thrown.
 */
package app.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.story2.HapticSettings;
import app.story2.Step;

public class VibratorHelper {

   public HapticSettings config;

   public Vibrator vibrator;

   public VibratorHelper(Context context, Step step) {
      try {
         if (step != null && step.hapticSettings != null && step.hapticSettings.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasVibratePermission(context)) {
            this.vibrator = context.getSystemService(Vibrator.class);
            this.config = step.hapticSettings;
         }
      } catch(Exception e) { e.printStackTrace(); }
   }

   public void cancel() {
      try {
         if (this.config != null && this.config.enabled && this.vibrator != null) {
            this.vibrator.cancel();
         }
      } catch(Exception e) { e.printStackTrace(); }
   }

   public boolean hasVibratePermission(Context context) {
      // Below Q the permission is not checked and is treated as granted.
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context.checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED;
   }

   public void vibrateWaveform() {
      try {
         if (this.config != null && this.config.enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.vibrator != null) {
               // A repeat index of -1 plays the waveform once, while 1 loops back to the second
               // timing entry after each pass.
               VibrationEffect effect = VibrationEffect.createWaveform(this.config.timings, this.config.amplitudes, this.config.repeat ? 1 : -1);
               if(effect!=null)
                  this.vibrator.vibrate(effect);
            }
         }
      } catch(Exception e) { e.printStackTrace(); }
   }

}
