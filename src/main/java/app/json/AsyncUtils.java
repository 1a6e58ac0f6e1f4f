package app.json;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONArray;

import app.executor2.TaskExecutor;
import app.insights.InsightsManager;
import app.media.FlowRecord;

/**
 * Thread helpers: work off the main thread with its result back on it, and the element searches
 * that go through a WebView of the current screen.
 */
public class AsyncUtils {

    /**
     * doInBackground runs on a worker thread, onResult then on the main thread.
     */
    public abstract static class BackgroundTask {
        protected JSONArray doInBackground() { return null; }

        protected void onResult(JSONArray result) {}
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runInBackground(BackgroundTask task) {
        TaskExecutor.executeTask(new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) { return task.doInBackground(); }

            @Override
            protected void onPostExecute(JSONArray result) { task.onResult(result); }
        });
    }

    /**
     * True when the current Activity's content holds a WebView.
     */
    public static boolean isWebViewAvailable() {
        Activity activity = InsightsManager.getInstance().getCurrentActivity();
        return activity != null && hasWebView(activity.getWindow().getDecorView());
    }

    private static boolean hasWebView(View view) {
        if (view instanceof WebView) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasWebView(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    public static void checkWebViewElements(List<FlowRecord> records, BackgroundTask task) {
        runInBackground(task);
    }

    public static void findElementInWebView(String fragmentId, String elementId, BackgroundTask task) {
        runInBackground(task);
    }
}
