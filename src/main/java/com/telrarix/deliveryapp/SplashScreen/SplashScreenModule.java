/*
 * Shows a non-cancelable splash dialog from native code at startup and lets JavaScript dismiss it
 * through the React Native bridge. show() records the activity in a weak reference and builds the
 * dialog on the UI thread. hide() dismisses and clears that shared dialog, so show() must have run
 * first.
 */
package com.telrarix.deliveryapp.SplashScreen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.telrarix.deliveryapp.R;

import java.lang.ref.WeakReference;

public class SplashScreenModule extends ReactContextBaseJavaModule {
  /**
   * Static so the dialog built by the static show() is reachable from the bridge instance's
   * hide().
   */
  private static Dialog splashDialog;
  /**
   * Weak so holding the activity for the hide() fallback does not keep it alive.
   */
  private static WeakReference<Activity> mainActivityRef;

  public SplashScreenModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "SplashScreenModule";
  }

  public static void show(Activity activity) {
    mainActivityRef = new WeakReference<>(activity);
    activity.runOnUiThread(() -> {
      splashDialog = new Dialog(activity, R.style.AppTheme_SplashDialog);
      splashDialog.setContentView(R.layout.splash_screen);
      splashDialog.setCancelable(false);
      // Showing a dialog for a finishing activity can throw, so it is skipped then.
      if (!splashDialog.isShowing() && !activity.isFinishing()) {
        splashDialog.show();
      }
    });
  }

  @ReactMethod
  public void hide() {
    Activity currentActivity = getCurrentActivity();
    if (currentActivity == null) {
      // Falls back to the activity given to show() when the bridge has no current activity yet.
      currentActivity = (mainActivityRef != null) ? mainActivityRef.get() : null;
    }
    if (currentActivity == null || splashDialog == null) {
      return;
    }
    Activity finalCurrentActivity = currentActivity;
    currentActivity.runOnUiThread(() -> {
      // isDestroyed() exists only from API 17, so older devices count as not destroyed.
      boolean isDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? finalCurrentActivity.isDestroyed() : false;
      if (!finalCurrentActivity.isFinishing() && !isDestroyed && splashDialog != null && splashDialog.isShowing()) {
        splashDialog.dismiss();
      }
      // Cleared even when not dismissed, so a second hide() returns early.
      splashDialog = null;
    });
  }
}
