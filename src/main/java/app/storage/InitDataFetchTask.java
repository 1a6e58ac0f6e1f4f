/*
 * Builds init data from a server response on a background thread, caches it as the single database
 * record and then passes it to the callback on the main thread. Failures are printed and
 * swallowed, so the callback still runs. It gets an empty object if nothing was built, or the
 * built data if only the database write failed.
 */
package app.storage;

import app.insights.InsightsManager;
import app.json.DebugLog;
import app.patch.JsonPatch;
import plotline.sdk.JsonCallback;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class InitDataFetchTask extends AsyncTask<Void, Void, Void> {

  /**
   * Base JSON text for the patch. It is parsed only when the response carries a patch string.
   */
  public final String patchJson;
  public final JSONObject responseJson;
  public final JsonCallback callback;
  public JSONObject initData = new JSONObject();

  public InitDataFetchTask(String patch, JSONObject responseJSON, JsonCallback callback) {
    this.patchJson = patch;
    this.responseJson = responseJSON;
    this.callback = callback;
  }

  /**
   * Returns the cached record, or null when none is stored or the lookup throws.
   */
  public static CountRecord getCachedInitData() {
    try {
      return InsightsManager.getInstance().getDatabase().initDataDao().latest();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public Void doInBackground(Void... voids) {
    try {
      // A missing "data" object throws here, which skips the cache write.
      JSONObject data = responseJson.getJSONObject("data");
      // A patch string is applied on top of the given init data; otherwise the response replaces it.
      if (data.has("patchString")) {
        JsonElement map =
            new JsonParser()
                .parse(
                    patchJson);
        JsonElement output =
            JsonPatch.fromString(data.getString("patchString")).apply(map);
        initData = new JSONObject(output.toString());
        DebugLog.log("Patching Init Data with Patch String");
      } else {
        initData = data;
        DebugLog.log("Using Init Data Completely");
      }

      CountRecordDao db = InsightsManager.getInstance().getDatabase().initDataDao();
      // Clear and insert are separate transactions, so a failed insert leaves the table empty
      // rather than holding the previous record.
      db.clear();
      CountRecord record = new CountRecord();
      record.initData = initData.toString();
      // ttl comes from "initCacheTTL" and is 0 when absent. lastInitTime is the write time in epoch
      // milliseconds.
      record.ttl = initData.optLong("initCacheTTL", 0);
      record.lastInitTime = System.currentTimeMillis();
      db.insert(record);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onPostExecute(Void aVoid) {
    callback.onResult(initData);
    super.onPostExecute(aVoid);
  }
}
