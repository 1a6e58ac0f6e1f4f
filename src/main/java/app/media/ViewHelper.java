/*
 * A lazily created shared instance holds two replaceable strategies, an ElementChecker and a
 * ScreenshotTaker, which callers fetch through the getters. Element lookup first asks
 * FlowLauncher.findElement for a native View and judges its visibility from accessibility info.
 * When no View exists, it falls back to InsightsManager's experiment cache of snapshots keyed by
 * screen name and element id, or in some paths hands the search to AsyncUtils when a WebView is
 * available. Screenshots copy pixels with PixelCopy from the activity window, or from a showing
 * dialog fragment's window found by findNativeFragment, and use the drawing cache before Android
 * O.
 */
package app.media;

import app.insights.FlowLauncher;
import app.insights.InsightsManager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.json.AsyncUtils;
import app.json.DebugLog;
import app.json.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.story2.ElementSelector;
import app.story2.ElementSnapshot;
import app.story2.RectPair;

import app.executor2.ScreenshotTask;

public class ViewHelper {
    public static ViewHelper instance;

    /**
     * Public field, so the default checker can be swapped out.
     */
    public ElementChecker elementChecker = new ElementChecker() {
        @Override
        public void checkElements(Activity activity, List<FlowRecord> elementIds, ElementListCallback callback) {
            List<FlowRecord> matchingIds = new ArrayList<>();
            // An empty list is answered at once with an empty result.
            if (elementIds.size() == 0) {
                callback.onElements(matchingIds);
                return;
            }
            // Each record is tested on the calling thread; matches keep their input order.
            for (FlowRecord elementId : elementIds) {
                if (isElementVisible(activity, elementId.fragmentId, elementId.elementId, elementId.marginFilter, elementId.pathInfo)) {
                    matchingIds.add(elementId);
                }
            }
            // With a WebView present the whole list goes to AsyncUtils for a WebView check;
            // otherwise the native matches go straight to the callback.
            if (AsyncUtils.isWebViewAvailable()) {
                DebugLog.log("Checking for elements in WebView");
                AsyncUtils.checkWebViewElements(elementIds, new AsyncUtils.BackgroundTask() {
                });
            } else {
                callback.onElements(matchingIds);
            }
        }

        @Override
        public void getElementsJson(Activity activity, JsonCallback jsonCallback) {
            // ScreenshotTask supplies the starting array; cached snapshots of the current screen
            // that are on screen are appended to it.
            ScreenshotTask.reportElements(activity, array -> {
                try {

                    Map<Pair<String, String>, ElementSnapshot> experimentMap = InsightsManager.getInstance().getExperimentCache();
                    for (Pair<String, String> elementId : experimentMap.keySet()) {
                        ElementSnapshot snapshot = experimentMap.get(elementId);
                        // Key first is the screen name and second the element id; snapshots of
                        // other screens or off screen are skipped.
                        if (snapshot != null && elementId.first.equals(InsightsManager.getInstance().getCurrentScreenName()) && UiUtils.isRectVisible(activity, snapshot.bounds, null)) {
                            JSONObject entry = new JSONObject();
                            entry.put("clientElementId", elementId.second);
                            entry.put("clientFragmentId", snapshot.elementName);
                            // isWidget is true when the element id is among InsightsManager's
                            // processed ids.
                            entry.put("isWidget", InsightsManager.getInstance().getProcessedIds().contains(elementId.second));
                            JSONObject position = new JSONObject();
                            // Bounds are truncated to whole pixels, e.g. left 10.7 becomes 10.
                            position.put("x", (int) snapshot.bounds.left);
                            position.put("y", (int) snapshot.bounds.top);
                            position.put("width", (int) snapshot.bounds.width());
                            position.put("height", (int) snapshot.bounds.height());
                            entry.put("position", position);
                            array.put(entry);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonCallback.onJson(array);
            });
        }

        @Override
        public View getElementView(Activity activity, String fragmentId, String elementId, ElementSelector pathInfo) {
            return FlowLauncher.findElement(activity, fragmentId, elementId, pathInfo);
        }

        @Override
        public void findElement(Activity activity, String fragmentId, String elementId, ElementSelector pathInfo, RectCallback rectCallback) {
            View element = FlowLauncher.findElement(activity, fragmentId, elementId, pathInfo);
            // No native view: search the WebView when one exists, otherwise try the cached
            // snapshot.
            if (element == null) {
                if (AsyncUtils.isWebViewAvailable()) {
                    DebugLog.log("Search all elements in WebView");
                    AsyncUtils.findElementInWebView(fragmentId, elementId, new AsyncUtils.BackgroundTask() {
                    });
                } else {
                    // fallback to experimentMap here:
                    if (InsightsManager.getInstance().getExperimentCache().containsKey(new Pair<>(InsightsManager.getInstance().getCurrentScreenName(), elementId))) {
                        ElementSnapshot snapshot = InsightsManager.getInstance().getExperimentCache().get(new Pair<>(InsightsManager.getInstance().getCurrentScreenName(), elementId));
                        // Only a snapshot older than 500 ms is used: with now at 10,000, a
                        // timestamp of 9,400 passes and 9,600 does not; the fragment id must also
                        // match the snapshot's elementName.
                        if (snapshot.timestamp < System.currentTimeMillis() - 500 && ViewUtils.stringsEqual(fragmentId, snapshot.elementName)) {
                            // Both halves of the RectPair are the cached bounds.
                            rectCallback.onRect(new RectPair(snapshot.bounds, snapshot.bounds));
                            return;
                        }
                    }
                    rectCallback.onRect(null);
                }
                return;
            }
            // Posted to the view's queue, so visibility and rectangles are read on its UI thread
            // after pending work, and the callback runs there.
            element.post(() -> {
                boolean visible = false;
                try {
                    AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
                    element.onInitializeAccessibilityNodeInfo(info);
                    visible = info.isVisibleToUser();
                    info.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception while reading accessibility info leaves visible false, so the
                // callback receives null.
                if (visible)
                    rectCallback.onRect(new RectPair(UiUtils.getScreenRect(element), UiUtils.getWindowRect(element)));
                else
                    rectCallback.onRect(null);
            });
        }

        // Synchronous counterpart of findElement that returns a boolean and also applies
        // marginFilter; it has no WebView path.
        public boolean isElementVisible(Activity activity, String fragmentId, String elementId, JSONArray marginFilter, ElementSelector pathInfo) {
            View element = FlowLauncher.findElement(activity, fragmentId, elementId, pathInfo);

            if (element == null) {
                // Cache fallback with the same 500 ms age and fragment checks as findElement, plus
                // the cached bounds must pass isRectVisible with marginFilter.
                if (InsightsManager.getInstance().getExperimentCache().containsKey(new Pair<>(InsightsManager.getInstance().getCurrentScreenName(), elementId))) {
                    ElementSnapshot snapshot = InsightsManager.getInstance().getExperimentCache().get(new Pair<>(InsightsManager.getInstance().getCurrentScreenName(), elementId));
                    if (snapshot.timestamp < System.currentTimeMillis() - 500 && UiUtils.isRectVisible(activity, snapshot.bounds, marginFilter) && ViewUtils.stringsEqual(fragmentId, snapshot.elementName))
                        return true;
                }
                return false;
            }

            try {
                AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
                element.onInitializeAccessibilityNodeInfo(info);
                boolean visible = info.isVisibleToUser();
                info.recycle();
                DebugLog.log("Element Visibility for elementID " + elementId + " is " + visible);
                // If a marginFilter is given, check if the element is within the visible bounds
                if (visible && marginFilter != null) {
                    RectF bounds = new RectPair(UiUtils.getScreenRect(element), UiUtils.getWindowRect(element)).computeRect(0, 0);
                    visible = UiUtils.isRectVisible(activity, bounds, marginFilter);
                    if (!visible) {
                        DebugLog.log("Element going out of screen with elementID " + elementId);
                    }
                    if (!visible) return false;
                }

                // A view with zero width or height never counts as visible, whatever accessibility
                // reports.
                if (element.getWidth() == 0 || element.getHeight() == 0) {
                    return false;
                }

                if (!visible) return false;
            } catch (Exception e) {
                // Any exception counts the element as not visible.
                e.printStackTrace();
                return false;
            }
            return true;
        }
    };
    public ScreenshotTaker screenshotTaker = new ScreenshotTaker() {
        @Override
        public void takeScreenshot(Activity activity, BitmapCallback callback) {
            // Looked up on every call but used only on the PixelCopy path.
            DialogFragment fragment = findNativeFragment();
            View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The bitmap matches the root view's size; the copy rectangle is the root's area
                // at its position in the window.
                Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                int[] position = new int[2];
                rootView.getLocationInWindow(position);
                Window window = activity.getWindow();
                // If a dialog fragment is showing, copy from its window instead
                if (fragment != null && fragment.getDialog() != null && fragment.getDialog().getWindow() != null) {
                    window = fragment.getDialog().getWindow();
                }
                // PixelCopy reports on the main looper; any result other than SUCCESS delivers
                // null instead of the bitmap.
                PixelCopy.request(window, new Rect(position[0], position[1], position[0] + rootView.getWidth(), position[1] + rootView.getHeight()), bitmap, copyResult -> {
                    if (copyResult == PixelCopy.SUCCESS) {
                        callback.onBitmap(bitmap);
                    } else {
                        callback.onBitmap(null);
                    }
                }, new Handler(Looper.getMainLooper()));
            } else {
                // Before Android O: reads the drawing cache and disables it again, and the
                // callback runs before this method returns.
                rootView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);
                callback.onBitmap(bitmap);
            }
        }
    };

    /**
     * Returns the navigation bar height in dp, not pixels: 126 px at density 3.0 gives 42; returns
     * 0 when the platform resource does not exist.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            float density = resources.getDisplayMetrics().density;
            return (int) (navigationBarHeight / density);
        }
        return 0;
    }

    /**
     * Only for the NATIVE platform type: returns the first DialogFragment found depth-first from
     * each visible fragment whose view is a ViewGroup; any exception yields null.
     */
    public static DialogFragment findNativeFragment() {
        try {
            if (InsightsManager.getInstance().getPlatformType() != null && InsightsManager.getInstance().getPlatformType().equals("NATIVE")) {
                for (Fragment fragment : InsightsManager.getInstance().getVisibleFragments()) {
                    DialogFragment found = findFragmentWithView(fragment);
                    if (found != null && found.getView() instanceof ViewGroup) {
                        return found;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A hidden fragment or one without a view ends the search of its subtree; a DialogFragment is
     * returned without looking at its children.
     */
    public static DialogFragment findFragmentWithView(Fragment fragment) {
        if (fragment != null && fragment.isVisible() && fragment.getView() != null) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
            if (fragment.getChildFragmentManager() == null) {
                return null;
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                DialogFragment found = findFragmentWithView(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static ViewHelper getInstance() {
        if (instance == null) {
            instance = new ViewHelper();
        }
        return instance;
    }

    public ScreenshotTaker getScreenshotTaker() {
        return screenshotTaker;
    }

    public ElementChecker getElementChecker() {
        return elementChecker;
    }
}
