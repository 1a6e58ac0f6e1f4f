/*
 * Stores feature flag strings in their own private SharedPreferences file. getFlag reads one flag
 * at a time, and replaceAll replaces the whole set at once.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class FeatureFlagPrefs {

  public static String getFlag(Context context, String key, String defVal) {
    if (context == null || key == null) return defVal;
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("PlotlineFFSharedPrefs", Context.MODE_PRIVATE);
      return prefs.getString(key, defVal);
    } catch (Exception e) {
      return defVal;
    }
  }

  public static void replaceAll(Context context, Map<String, String> flags) {
    if (context == null || flags == null) return;
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("PlotlineFFSharedPrefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor e = prefs.edit();
      // Because the clear is in the same editor as the puts, any flag missing from the new map is
      // removed and an empty map removes all flags. apply then writes in the background.
      e.clear();
      for (Map.Entry<String, String> en : flags.entrySet()) {
        e.putString(en.getKey(), en.getValue());
      }
      e.apply();
    } catch (Exception ignored) {
    }
  }
}
