/*
 * Keeps SDK strings and a capped list of notification ids in one private SharedPreferences file,
 * with the ids stored as a JSON array through Gson. Each method returns a default, returns an
 * empty list or writes nothing when given a null context or hitting an exception.
 * addNotificationId reads the list through getNotificationIds, prepends the new id, trims the list
 * and writes it back.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SdkPrefs {

  public static final Gson gson = new Gson();
  /**
   * The TypeToken keeps the List<String> element type, which erasure would otherwise lose, so Gson
   * decodes the array as strings.
   */
  public static final Type listType =
      new TypeToken<List<String>>() {}.getType();

  public static String getString(Context context, String key, String defVal) {
    if (context == null || key == null) return defVal;
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("PlotlineSharedPrefs", Context.MODE_PRIVATE);
      return prefs.getString(key, defVal);
    } catch (Exception e) {
      return defVal;
    }
  }

  public static List<String> getNotificationIds(Context context) {
    if (context == null) return new ArrayList<>();
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("PlotlineSharedPrefs", Context.MODE_PRIVATE);
      String notifications = prefs.getString("notificationIds", null);
      if (notifications == null) return new ArrayList<>();
      return gson.fromJson(notifications, listType);
    } catch (Exception e) {
      return new ArrayList<>();
    }
  }

  // Keeps the newest ids first and drops the oldest beyond the limit.
  public static void addNotificationId(Context context, String notificationId) {
    if (context == null) return;
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("PlotlineSharedPrefs", Context.MODE_PRIVATE);
      List<String> ids = getNotificationIds(context);
      ids.add(0, notificationId);
      // For example, with 15 ids stored, adding one makes 16 and the loop drops the last, leaving
      // the new id first. An id already present is not checked and ends up stored twice.
      int limit = 15;
      while (ids.size() > limit) {
        ids.remove(ids.size() - 1);
      }
      String encoded = gson.toJson(ids);
      prefs.edit().putString("notificationIds", encoded).apply();
    } catch (Exception ignored) {
    }
  }

  public static void putString(Context context, String key, String value) {
    // Null keys and null values are ignored, so this method cannot remove a key.
    if (context == null || key == null || value == null) return;
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("PlotlineSharedPrefs", Context.MODE_PRIVATE);
      prefs.edit().putString(key, value).apply();
    } catch (Exception ignored) {
    }
  }
}
