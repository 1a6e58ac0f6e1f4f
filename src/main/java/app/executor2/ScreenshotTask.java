/*
 * Captures the current screen for page registration. The static reportElements walks the view tree
 * under the content view, or under a native fragment's view, and builds a JSON list of
 * identifiable, visible, non-empty views with their window positions. A task instance takes a
 * bitmap and an elements array, crops the bitmap to the root view size, writes it as PNG to the
 * app's files directory, uploads it and then registers the page with those elements. The
 * constructor reads root size, orientation and current screen name on the calling thread;
 * doInBackground does the file and network work, and onPostExecute calls the callback and shows
 * the result string as a Toast.
 */
package app.executor2;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.insights.WidgetView;
import app.insights.InsightsManager;
import app.json.AsyncUtils;
import app.json.DebugLog;
import app.json.ViewUtils;
import app.media.JsonCallback;
import app.media.UiUtils;
import app.media.ViewHelper;
import plotline.sdk.ApiRequests;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotTask extends AsyncTask<Void, Void, String> {
    public ScreenshotCallback callback;
    public JSONArray elements;
    /**
     * Switched to "LANDSCAPE" in the constructor when the activity's configuration reports
     * landscape; sent with registerPage.
     */
    public String orientation = "PORTRAIT";
    /**
     * Fixed name in the app's private files directory, so each capture overwrites the previous
     * file.
     */
    public String filePath;
    /**
     * cropHeight and cropWidth come from the root view size and serve both as the crop rectangle
     * and as the page size sent to registerPage.
     */
    public int cropHeight;
    public int cropWidth;
    /**
     * Set from getCurrentScreenName, so the upload and page registration use the screen shown when
     * the task was built.
     */
    public String sessionId;
    public Activity activity;
    public Bitmap bitmap;

    public ScreenshotTask(Activity activity, ScreenshotCallback callback, Bitmap bitmap, JSONArray elements) {
        this.activity = activity;
        this.callback = callback;
        this.elements = elements;
        filePath = activity.getFilesDir() + "/lumcsbtjdersaxql.png";
        cropHeight = UiUtils.getRootViewHeight(activity, 0);
        cropWidth = UiUtils.getRootViewWidth(activity, 0);
        sessionId = InsightsManager.getInstance().getCurrentScreenName();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "LANDSCAPE";
        }
        this.bitmap = bitmap;
    }

    /**
     * Flattens a view tree depth first. A leaf yields itself; for a group, each child's subtree is
     * preceded by the group itself, so a group with n children appears n times and a childless
     * group not at all. Example: group G with leaves A and B gives [G, A, G, B].
     */
    public static ArrayList<View> collectViews(View view) {

        if (!(view instanceof ViewGroup)) {
            ArrayList<View> baseCase = new ArrayList<>();
            baseCase.add(view);
            return baseCase;
        }
        ArrayList<View> result = new ArrayList<>();
        ViewGroup parent = (ViewGroup) view;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ArrayList<View> childList = new ArrayList<>();
            childList.add(view);
            childList.addAll(collectViews(child));
            result.addAll(childList);
        }
        return result;
    }

    /**
     * The root itself is not reported: each direct child of the root is flattened with
     * collectViews and its entries are checked one by one.
     */
    public static void reportElements(Activity activity, JsonCallback jsonCallback) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        int offset = 0;
        Fragment fragment = ViewHelper.findNativeFragment();
        // With a native fragment as root, its view replaces the content view and the navigation
        // bar height is added to every y position.
        if (fragment != null) {
            viewGroup = (ViewGroup) fragment.getView();
            offset = ViewHelper.getNavigationBarHeight(activity);
        }
        JSONArray elements = new JSONArray();
        List<Pair<String, RectF>> visibleFragments = new ArrayList<>();
        // Visible fragments are gathered only when widget detection is on, for the overlap check
        // further down.
        if (InsightsManager.getInstance().getWidgetEnabled()) {
            visibleFragments.addAll(ViewUtils.getVisibleFragments());
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            ArrayList<View> views = collectViews(viewGroup.getChildAt(i));
            for (int j = 0; j < views.size(); j++) {
                View currentView = views.get(j);
                String clientElementId = ViewUtils.getViewIdentifier(currentView);
                // Only views that ViewUtils can identify are reported.
                if (clientElementId == null) {
                    continue;
                }
                int[] location = new int[2];
                currentView.getLocationInWindow(location);
                JSONObject el = new JSONObject();
                Fragment topFragment = fragment;
                String clientFragmentId;
                try {
                    // Identifiers containing this substring are skipped.
                    if (clientElementId.contains("plotlinefloatingbutton")) {
                        continue;
                    }
                    clientFragmentId = "";
                    // On NATIVE without a top fragment, every fragment is scanned, a
                    // NavHostFragment being replaced by its primary navigation fragment, and the
                    // class name of a visible fragment whose identifier lookup returns this exact
                    // view is used; later matches overwrite earlier ones.
                    if (InsightsManager.getInstance().getPlatformType().equals("NATIVE") && topFragment == null) {
                        try {
                            for (Fragment f : ViewUtils.getAllFragments()) {
                                if (f instanceof androidx.navigation.fragment.NavHostFragment) {
                                    f = ((androidx.navigation.fragment.NavHostFragment) f).getChildFragmentManager().getPrimaryNavigationFragment();
                                }
                                if (f != null && f.isVisible() && f.getView() != null && ViewUtils.findViewByIdentifier(activity, f.getView(), clientElementId) != null && ViewUtils.findViewByIdentifier(activity, f.getView(), clientElementId) == currentView) {
                                    clientFragmentId = f.getClass().getSimpleName();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reached for non-NATIVE platforms too, which keep an empty
                        // clientFragmentId.
                        if (InsightsManager.getInstance().getPlatformType().equals("NATIVE") && topFragment != null) {
                            clientFragmentId = topFragment.getClass().getSimpleName();
                        }
                    }
                    el.put("clientElementId", clientElementId);
                    el.put("clientFragmentId", clientFragmentId);
                    if (currentView instanceof WidgetView) {
                        el.put("isWidget", true);
                    } else {
                        el.put("isWidget", false);
                    }
                    JSONObject pos = new JSONObject();
                    pos.put("x", location[0]);
                    // offset is nonzero only when a native fragment was used as root.
                    pos.put("y", location[1] + offset);
                    pos.put("width", currentView.getWidth());
                    pos.put("height", currentView.getHeight());
                    el.put("position", pos);
                    // Checked after the JSON is built, so zero-width or zero-height views are
                    // built and then skipped.
                    if (currentView.getHeight() == 0 || currentView.getWidth() == 0) {
                        continue;
                    }
                    AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo.obtain();
                    currentView.onInitializeAccessibilityNodeInfo(nodeInfo);
                    // Views the accessibility framework reports as not visible to the user are
                    // skipped.
                    if (!nodeInfo.isVisibleToUser()) {
                        continue;
                    } else {
                        nodeInfo.recycle();
                    }
                    if (InsightsManager.getInstance().getWidgetEnabled()) {
                        DebugLog.log("[Overlapping Fragment] Is Overlapping Fragment " + clientElementId + ", " + clientFragmentId);
                        // When widget detection is on, a view covered by one of the visible
                        // fragments is left out.
                        if (ViewUtils.hasOverlappingFragment(currentView, clientFragmentId, visibleFragments)) {
                            continue;
                        }
                    }
                    elements.put(el);
                } catch (Exception ignored) {
                    // the view is skipped
                }
            }
        }
        // Off the main thread the callback is invoked directly. On the main thread, delivery goes
        // through AsyncUtils.runInBackground, whose doInBackground just returns the finished array
        // and whose onResult passes it to the callback.
        if (!AsyncUtils.isMainThread()) {
            jsonCallback.onJson(elements);
            return;
        }

        AsyncUtils.runInBackground(new AsyncUtils.BackgroundTask() {
            @Override
            protected JSONArray doInBackground() {
                return elements;
            }

            @Override
            protected void onResult(JSONArray result) {
                jsonCallback.onJson(elements);
            }
        });


    }

    @Override
    public String doInBackground(Void... voids) {
        // The returned string is what onPostExecute shows as a Toast.
        if (bitmap == null)
            return "Screenshot Capture Failed";
        // Cropping from the top-left corner happens only when the bitmap is at least the root size
        // in both dimensions; otherwise it is written uncropped. Example: a 1080x2400 bitmap with
        // root 1080x2200 keeps its top 2200 rows.
        if (bitmap.getHeight() < cropHeight || bitmap.getWidth() < cropWidth) {
        } else {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, cropWidth, cropHeight);
        }
        File imageFile = new File(filePath);
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so Bitmap.compress ignores the quality value 85.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "Screenshot Save Failed";
        }
        // The upload runs asynchronously; when it answers, the "key" from its response registers
        // the page with the size, elements and orientation captured earlier.
        ApiRequests.uploadScreenshot(sessionId, filePath, new plotline.sdk.JsonCallback() {
            @Override
            public void onResult(JSONObject data) {
                try {
                    ApiRequests.registerPage(data.getString("key"), sessionId, cropHeight, cropWidth, elements, orientation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Returned without waiting for the upload, so success here means the file was written and
        // the upload was started.
        return "Screenshot Capture Successful";
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        // The callback runs before the Toast, and a failing Toast is caught, so it cannot stop the
        // callback.
        callback.onFinished();
        try {
            Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notified from onPostExecute whatever result string doInBackground returned.
     */
    public interface ScreenshotCallback {
        void onFinished();
    }
}
