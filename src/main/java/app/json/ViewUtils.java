/*
 * Static helpers that locate target views, track per-campaign screen time, convert org.json data
 * to and from Java collections, and run small UI effects and event dispatch. View lookup goes in
 * one of two ways: a valid ElementSelector (text contains, equals or regex, then an ancestor
 * climb) takes priority over a plain identifier, which is tried as a tag, as a "CD_" content
 * description on bottom-navigation or tab items, and then as a resource id. getViewIdentifier
 * produces identifiers in those same forms, so its output can be passed back to
 * findViewByIdentifier. Timing relies on InsightsManager's shared screen-timings map and a fixed
 * call order: startTimers stores (start, null), pauseTimer fills in the second slot, and endTimer
 * reads the entry and removes it. getVisibleFragments builds the name and rectangle list that
 * hasOverlappingFragment scans.
 */
package app.json;

import app.insights.FlowLauncher;
import app.insights.InsightsManager;
import app.media.LayoutBuilder;
import app.media.UiUtils;
import app.media.ViewHelper;
import app.story2.Campaign;
import app.story2.ElementSelector;
import app.story2.Layout;
import app.story2.LoaderSettings;
import app.story2.Story;
import app.story2.TextStyle;
import app.survey.ImageOverlayPopup;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.animation.Animation2;

import app.listeners.FailureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUtils {

    /**
     * Walks the list from its end toward its start and decides on the first entry whose rectangle
     * intersects the view's window rectangle: false if that entry carries fragmentId, true if it
     * names any other fragment. getAllFragments appends children after their parent, so nested
     * fragments are checked before the fragments holding them. Example: [(Home, 0,0,1080,1920),
     * (Sheet, 0,1200,1080,1920)] with a view spanning y 1300 to 1400 and fragmentId Home meets
     * Sheet first and returns true. Null arguments, or no intersecting entry, return false.
     */
    static public boolean hasOverlappingFragment(View view, String fragmentId, List<Pair<String, RectF>> fragmentRects) {
        DebugLog.log("[Overlapping Fragment] " + "Checking for Overlapping Fragment for " + fragmentId);
        if (view == null || fragmentId == null || fragmentRects == null) {
            DebugLog.log("[Overlapping Fragment] View or fragmentId or fragmentRects is null");
            return false;
        }

        // Uses the same UiUtils.getWindowRect as getVisibleFragments, so both rectangles are in
        // window coordinates and can be compared directly.
        RectF viewRect = UiUtils.getWindowRect(view);

        /**
         * Go backwards, getting top fragment.
         */
        for (int i = fragmentRects.size() - 1; i >= 0; i--) {
            Pair<String, RectF> pair = fragmentRects.get(i);

            RectF rect = pair.second;
            if (!RectF.intersects(viewRect, rect)) {
                continue;
            }

            if (fragmentId.equals(pair.first)) {
                DebugLog.log("[Overlapping Fragment] Same Fragment Found: " + pair.first + " with position " + pair.second );
                return false;
            } else {
                DebugLog.log("[Overlapping Fragment] Overlapping Fragment Found: " + pair.first + " with position " + pair.second );
                return true;
            }
        }

        return false;
    }

    /**
     * Null-safe equality: two nulls count as equal, and exactly one null counts as unequal.
     */
    public static boolean stringsEqual(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }

        if (s1 != null && s2 != null) {
            return s1.equals(s2);
        }

        return false;

    }

    /**
     * Dispatches on selector.type. CONTAINS returns the first view that findViewsWithText reports,
     * and the platform matches that text as a case-insensitive substring. EQUALS keeps only
     * TextViews whose whole text equals selector.text ignoring case. REGEX delegates to
     * findViewByTextRegex. An unknown type gives null, and any exception thrown during the search,
     * such as a malformed pattern, is caught and also gives null.
     */
    public static View findViewBySelector(Activity activity, View rootView, ElementSelector selector) {
        if (rootView == null || activity == null || !ElementSelector.isValid(selector)) {
            return null;
        }

        DebugLog.log("Finding Element with Text Value: " + selector.text + " in function findAcmeView");
        try {
            View result = null;
            switch (selector.type) {
                case "CONTAINS":
                    ArrayList<View> foundViews = new ArrayList<>();
                    rootView.findViewsWithText(foundViews, selector.text, View.FIND_VIEWS_WITH_TEXT);

                    if (foundViews.size() > 0) {
                        result = foundViews.get(0);
                    }
                    break;
                case "EQUALS":
                    result = null;
                    ArrayList<View> foundViews1 = new ArrayList<>();
                    rootView.findViewsWithText(foundViews1, selector.text, View.FIND_VIEWS_WITH_TEXT);

                    // Every candidate is checked and a later match overwrites an earlier one, so
                    // with two TextViews reading "Next" the one found second is returned.
                    for (View tmp : foundViews1) {
                        if (tmp instanceof TextView) {
                            TextView tV = (TextView) tmp;
                            String tvString = tV.getText().toString().toLowerCase();
                            String textToCheck = selector.text.toLowerCase();
                            if (Objects.equals(tvString, textToCheck)) {
                                result = tmp;
                            }
                        }
                    }
                    break;
                case "REGEX":
                    result = findViewByTextRegex(rootView, selector);
                    break;
                default:
                    break;
            }

            return result;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Climbs one parent per recursive step until nthParent reaches 0. For example, 2 returns the
     * grandparent, 0 returns the view itself, and a negative count returns null. Reaching a parent
     * that is not a View, as at the window root, before the count runs out also returns null.
     */
    public static View getAncestor(View view, int nthParent) {
        if (view == null || nthParent < 0) {
            return null;
        }
        if (nthParent == 0) {
            return view;
        }
        try{
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                return getAncestor((View) parent, nthParent - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resource id used as the tag key for React Native native ids. It is looked up once and then
     * shared by every later call, and it is set to 0 if the lookup throws.
     */
    public static Integer nativeIdTag = null;
    /**
     * Returns the tag stored under the key "view_tag_native_id" from the app's own package, and
     * only when that tag is a String. The key is resolved from the resources of the first view
     * ever passed in, and that result is cached for all later views.
     */
    public static String getViewTag(View view) {
        if (nativeIdTag == null) {
            try {
                Resources resources = view.getResources();
                nativeIdTag = resources.getIdentifier("view_tag_native_id", "id", view.getContext().getPackageName());
                DebugLog.log("Found RN Native ID: " + nativeIdTag);
            } catch (Exception e) {
                e.printStackTrace();
                nativeIdTag = 0;
            }
        }

        if (nativeIdTag != null) {
            Object tag = view.getTag(nativeIdTag);
            if (tag instanceof String) {
                return tag.toString();
            }
        }

        return null;
    }

    /**
     * Each key whose value is a JSON array becomes a set of its elements. A key holding any other
     * type makes getJSONArray throw, and that key is left out of the map.
     */
    static public HashMap<String, Set<String>> jsonToStringSetMap(JSONObject jsonObject) {
        HashMap<String, Set<String>> map = new HashMap<>();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                map.put(key, jsonToStringSet(jsonObject.getJSONArray(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Records the simple class name and window rectangle of each fragment that is visible and
     * whose view is attached to a window. Order follows getAllFragments, with a parent before its
     * children, which is the order hasOverlappingFragment depends on. Two instances of the same
     * class get the same name, so hasOverlappingFragment treats them as one fragment.
     */
    public static List<Pair<String, RectF>> getVisibleFragments() {
        List<androidx.fragment.app.Fragment> fragments = getAllFragments();
        List<Pair<String, RectF>> result = new ArrayList<>();
        for (Fragment fragment : fragments) {
            try {
                // A view that is not attached to a window has no window token, and its window
                // rectangle would have no position to compare.
                boolean fragmentViewIsReady = fragment.isVisible() && fragment.getView() != null && fragment.getView().getWindowToken() != null;

                if ((fragmentViewIsReady)) {
                    String className = fragment.getClass().getSimpleName();
                    RectF position = UiUtils.getWindowRect(fragment.getView());
                    result.add(new Pair<>(className, position));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (InsightsManager.getInstance().getReady()) {
            DebugLog.log("[Overlapping Fragment] Fragments Captured: " + result);
        }
        return result;

    }

    /**
     * A null array gives an empty list. Elements that getString cannot return are skipped, so the
     * list can be shorter than the array.
     */
    static public List<String> jsonToStringList(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();

        if (jsonArray == null) {
            return list;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }


    /**
     * Uses the campaign id as the key, so starting a campaign that is already timed replaces its
     * start time and clears any pause time. A null list is absorbed by the catch.
     */
    public static void startTimers(List<Campaign> list) {
        /**
         * Start a timer for each campaign; the end time stays null until pauseTimer sets it.
         */
        try {
            for (Campaign campaign : list) {
                InsightsManager.getInstance().getScreenTimings().put(campaign.campaignId, new Pair<Long, Long>(System.currentTimeMillis(), null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the system-wide display density, not an activity's. For example, a 440 dpi screen
     * gives 440 / 160 = 2.75.
     */
    public static float getDensity() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Returns (activeTime, timeSpentInApp). activeTime is pause minus start if pauseTimer ran,
     * otherwise null, and timeSpentInApp is now minus start. Example: start 1000, pause 4000 and a
     * call at 9000 give (3000, 8000). The entry is removed, so a second call for the same id
     * returns null, as does an unknown id.
     */
    public static Pair<Long, Long> endTimer(String id) {
        try {
            if (InsightsManager.getInstance().getScreenTimings().containsKey(id)) {
                Pair<Long, Long> pair = InsightsManager.getInstance().getScreenTimings().get(id);
                if (pair == null) {
                    return null;
                }

                long beginTime = pair.first;
                Long endTime = pair.second;
                long now = System.currentTimeMillis();
                Long activeTime = null;
                Long timeSpentInApp = now - beginTime;
                if (endTime != null) {
                    activeTime = endTime - beginTime;
                }

                /**
                 * Remove the item.
                 */
                InsightsManager.getInstance().getScreenTimings().remove(id);
                return new Pair<>(activeTime, timeSpentInApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Duplicates collapse and element order is not kept because the result is a HashSet. Elements
     * that getString rejects are skipped.
     */
    public static Set<String> jsonToStringSet(JSONArray jsonArray) {
        Set<String> set = new HashSet<>();

        if (jsonArray == null) {
            return set;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                set.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return set;
    }

    /**
     * Moves the view between -20 and 0 pixels on the Y axis, reversing every 800 ms. The animation
     * repeats while the view is attached to a window, stops on detach and starts again on reattach.
     */
    public static void startBounceAnimation(View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(-20f, 0f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(valueAnimator -> {
            float value = (Float) valueAnimator.getAnimatedValue();
            view.setTranslationY(value);
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // cancel() on detach leaves the animator not started, so reattaching restarts it.
                // The check stops a second start on an animator that is already running.
                if (!animator.isStarted()) {
                    animator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        // Starts at once even if the view is not yet attached. A later attach callback then finds
        // it started and leaves it alone.
        animator.start();
    }

    /**
     * Picks the loader settings of the first campaign, in list order, that asks for a loader, and
     * does nothing if none does. The popup is built, shown and handed to FlowLauncher inside a
     * post to the main looper, so this may be called from any thread.
     */
    public static void dispatchFirstTrigger(List<Campaign> list) {
        /**
         * Show preloading popup.
         */
        LoaderSettings loaderSettings = null;
        for (Campaign campaign : list) {
            if (campaign.loaderSettings != null && campaign.loaderSettings.shouldShowLoader) {
                loaderSettings = campaign.loaderSettings;
                break;
            }
        }
        if (loaderSettings == null) {
            return;
        }

        // The lambda can only capture an effectively final variable, and loaderSettings is
        // reassigned inside the loop.
        LoaderSettings loaderSettings1 = loaderSettings;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            ImageOverlayPopup popup = new ImageOverlayPopup(loaderSettings1);
            popup.show();

            FlowLauncher.getInstance().setLoadingDialog(popup);
        });
    }

    /**
     * Uses the system configuration. Any value other than landscape, including an undefined
     * orientation, reports "PORTRAIT".
     */
    public static String getOrientation() {
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? "PORTRAIT" : "LANDSCAPE";
    }

    /**
     * Keeps the start time and records now as the pause time. Calling it again moves the pause
     * time later, and an id with no entry is left untouched. A null stored pair throws inside the
     * try and is absorbed.
     */
    public static void pauseTimer(String campaignId) {
        try {
            if (InsightsManager.getInstance().getScreenTimings().containsKey(campaignId)) {
                Pair<Long, Long> pairValue = InsightsManager.getInstance().getScreenTimings().get(campaignId);
                Pair<Long, Long> newValue = new Pair<>(pairValue.first, System.currentTimeMillis());
                InsightsManager.getInstance().getScreenTimings().put(campaignId, newValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the screen size class is large or extra large, as on tablets.
     */
    public static boolean isTablet() {
        // Determine device size
        int screenSize = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The mask keeps only the size bits, so small and normal screens return false.
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
            screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * -1 maps to MATCH_PARENT and 0 to WRAP_CONTENT. A positive value is treated as dp, converted
     * by UiUtils.dpToPxValue and truncated toward zero, so a converted 34.9 becomes 34. Any other
     * negative value falls back to WRAP_CONTENT.
     */
    public static int convertDimension(double value) {
        if (value == -1) {
            return LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (value == 0) {
            return LinearLayout.LayoutParams.WRAP_CONTENT;
        } else if (value > 0) {
            return (int)UiUtils.dpToPxValue((float)value);
        } else {
            return LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Tries strategies in a fixed order and returns the first hit. On React Native it matches a
     * tag object equal to the identifier, then searches the native-id tag recursively. Otherwise
     * it tries the tag, then a "CD_" content-description match, and finally the resource id of
     * that name in the activity's package, accepting only a view that is visible to the user.
     * Exceptions give null.
     */
    public static View findViewByIdentifier(Activity activity, View rootView, String identifier) {
        if (rootView == null || activity == null || identifier == null) {
            return null;
        }
        DebugLog.log("Finding Element Id: " + identifier + " in function findAcmeView");
        try {
            /**
             * If the platform is react native then use findByTag
             */
            if (InsightsManager.getInstance().getPlatformType() != null && InsightsManager.getInstance().getPlatformType().equals("REACT_NATIVE")) {
                final View destinationView = rootView.findViewWithTag(identifier);
                DebugLog.log("Found view with tag:" + destinationView);
                if (destinationView != null) {
                    return destinationView;
                } else {
                    return findViewByTag(rootView, identifier);
                }
            } else {
                View destinationView = rootView.findViewWithTag(identifier);
                if (destinationView != null) {
                    return destinationView;
                }
                /**
                 * Another Workaround if bottom nav view is not found using tag
                 */
                if (identifier.startsWith("CD_") && identifier.length() > 3) {
                    final String text = identifier.substring(3);
                    ArrayList<View> foundViews = new ArrayList<>();
                    // Content-description matching is a case-insensitive substring search, so
                    // "CD_Home" also finds an item described as "Home feed".
                    rootView.findViewsWithText(foundViews, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    if (foundViews.size() > 0) {
                        for (View tmp : foundViews) {
                            // Only bottom-navigation items and tab views qualify, which are the
                            // same two classes getViewIdentifier labels with "CD_", and the first
                            // one in traversal order wins. Other views with a matching description
                            // are ignored.
                            if (tmp instanceof com.google.android.material.bottomnavigation.BottomNavigationItemView || tmp instanceof com.google.android.material.tabs.TabLayout.TabView) {
                                return tmp;
                            }
                        }
                    }
                }

                final int viewResId = activity.getResources().getIdentifier(identifier,
                        "id", activity.getPackageName());

                return findViewByIdRecursive(rootView, viewResId);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * A valid selector always takes priority, and the identifier is used only when the selector is
     * missing or invalid.
     */
    public static View findViewForSelector(Activity activity, View rootView, String identifier, ElementSelector selector) {
        if (ElementSelector.isValid(selector)) {
            return findViewFromSelector(activity, rootView, selector);
        }
        return findViewByIdentifier(activity, rootView, identifier);
    }

    /**
     * Searches rootView first, then the view of ViewHelper.findNativeFragment's fragment. It then
     * climbs selector.nthParent levels and passes the ancestor to findViewByIdRecursive with the
     * ancestor's own id. That call returns the ancestor if it is visible to the user; otherwise it
     * returns the first visible descendant with the same id, which can be any untagged descendant
     * when the id is NO_ID.
     */
    public static View findViewFromSelector(Activity activity, View rootView, ElementSelector selector) {
        try {
            View destinationView = findViewBySelector(activity, rootView, selector);
            if (destinationView == null) {
                Fragment fragment = ViewHelper.findNativeFragment();
                if (fragment != null) {
                    // If the fragment has no view, findViewBySelector receives null and returns
                    // null.
                    destinationView = findViewBySelector(activity, fragment.getView(), selector);
                }
            }
            if (destinationView != null) {
                View view = getAncestor(destinationView, selector.nthParent);
                if (view != null) {
                    return findViewByIdRecursive(view, view.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Depth-first, pre-order search in which an id match counts only if accessibility reports the
     * view as visible to the user. A hidden match is skipped and the search continues into its
     * children. If the accessibility query throws, the view is treated as not visible.
     */
    public static View findViewByIdRecursive(View v, int id) {
        if (v.getId() == id) {
            boolean isVisible = false;
            try {
                AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo.obtain();
                v.onInitializeAccessibilityNodeInfo(nodeInfo);
                isVisible = nodeInfo.isVisibleToUser();
                // The node comes from a shared pool via obtain(), so it is returned with recycle()
                // after its visibility has been read.
                nodeInfo.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isVisible) {
                return v;
            }
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View viewFound = findViewByIdRecursive(vg.getChildAt(i), id);
                if (viewFound != null) return viewFound;
            }
        }

        return null;
    }

    /**
     * Depth-first, pre-order search on the native-id tag read by getViewTag, not on View.getTag().
     * The first match wins.
     */
    public static View findViewByTag(View rootView, String tag) {
        String viewTag = getViewTag(rootView);
        if (viewTag != null && viewTag.equals(tag)) {
            return rootView;
        }

        if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View viewFound = findViewByTag(vg.getChildAt(i), tag);
                if (viewFound != null) return viewFound;
            }
        }

        return null;
    }

    /**
     * Returns the first TextView, in pre-order, whose text contains a match, since find() does not
     * need the whole string to match. So "Sav" matches "Save changes", and "^Save$" is needed for
     * an exact match. The pattern is compiled again at each TextView, and an invalid pattern
     * throws PatternSyntaxException to the caller.
     */
    public static View findViewByTextRegex(View rootView,  ElementSelector selector) {
        if (rootView == null) {
            return null;
        }
        if (rootView instanceof TextView) {
            String tvString = ((TextView) rootView).getText().toString();
            Pattern pattern = Pattern.compile(selector.text);
            Matcher matcher = pattern.matcher(tvString);
            if (matcher.find()) {
                return rootView;
            }
        }

        if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View viewFound = findViewByTextRegex(vg.getChildAt(i), selector);
                if (viewFound != null) return viewFound;
            }
        }

        return null;
    }

    /**
     * Builds "PL-" followed by length characters drawn from 36 upper-case letters and digits, with
     * a hyphen before each character whose index is a nonzero multiple of 4. Example: length 10
     * gives four characters, a hyphen, four more, a hyphen and two, as in PL-AB12-CD34-EF. Length
     * 0 gives "PL-".
     */
    public static String generateRandomId(int length) {
        StringBuilder builder = new StringBuilder();
        String characterType = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();

        builder.append("PL-");
        for (int i = 0; i < length; i++) {
            /**
             * Add a hyphen every 4 characters
             */
            if (i > 0 && i % 4 == 0) {
                builder.append('-');
            }
            char randomChar = characterType.charAt(random.nextInt(characterType.length()));
            builder.append(randomChar);
        }
        return builder.toString();
    }

    /**
     * Produces identifiers in the forms findViewByIdentifier accepts. On React Native that is a
     * String tag, falling back to the native-id tag. Otherwise it is a String tag, then the
     * resource entry name (an id declared as checkout_button yields "checkout_button"), then "CD_"
     * plus the content description for bottom-navigation and tab items. If none applies it returns
     * null.
     */
    public static String getViewIdentifier(View view) {
        if (view == null) {
            return null;
        }

        /**
         * If the platform is react native then use getTag
         */
        if (InsightsManager.getInstance().getPlatformType() != null && InsightsManager.getInstance().getPlatformType().equals("REACT_NATIVE")) {
            if (view.getTag() != null && view.getTag() instanceof String) {
                return view.getTag().toString();
            }
            return getViewTag(view);
        } else {
            if (view.getTag() != null && view.getTag() instanceof String) {
                return view.getTag().toString();
            }

            if (view.getId() != View.NO_ID) {
                try {
                    // Ids generated at runtime have no resource entry, so this throws; the
                    // exception is caught and the search falls through to the content-description
                    // check.
                    return view.getResources().getResourceEntryName(view.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Look for content description for bottom navigation view
             */
            if ((view instanceof com.google.android.material.bottomnavigation.BottomNavigationItemView || view instanceof com.google.android.material.tabs.TabLayout.TabView) && view.getContentDescription() != null) {
                return "CD_" + view.getContentDescription().toString();
            }
        }

        return null;
    }

    /**
     * Elements that are not JSON objects make getJSONObject throw and are skipped.
     */
    static public ArrayList<JSONObject> jsonToJsonList(JSONArray jsonArray) {
        ArrayList<JSONObject> list = new ArrayList<>();

        if (jsonArray == null) {
            return list;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * With the widget disabled, returns InsightsManager's visible fragments as given, without
     * descending into children. With it enabled, it flattens each visible fragment and then its
     * descendants in pre-order, so A holding B holding C gives [A, B, C].
     */
    static public List<Fragment> getAllFragments() {
        if (!InsightsManager.getInstance().getWidgetEnabled()) {
            return InsightsManager.getInstance().getVisibleFragments();
        }

        List<Fragment> allFragments = new ArrayList<>();
        try {
            for (Fragment fragment : InsightsManager.getInstance().getVisibleFragments()) {
                allFragments.add(fragment);
                allFragments.addAll(ViewUtils.getChildFragments(fragment));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allFragments;
    }

    /**
     * A parent that is invisible or has no view contributes nothing, which also stops the descent
     * below it. Each child is added whether or not it is visible, but the children of an invisible
     * child are not explored.
     */
    static public List<Fragment> getChildFragments(Fragment parentFragment) {
        List<Fragment> allFragments = new ArrayList<>();
        if (!(parentFragment != null && parentFragment.isVisible() && parentFragment.getView() != null)) {
            return allFragments;
        }
        if (parentFragment.getChildFragmentManager() == null) {
            return new ArrayList<>();
        }
        for (Fragment fragment : parentFragment.getChildFragmentManager().getFragments()) {
            allFragments.add(fragment);
            allFragments.addAll(getChildFragments(fragment));
        }
        return allFragments;
    }

    /**
     * Collects each story's storyId. A null list gives an empty set, and repeated ids collapse.
     */
    static public Set<String> toNameSet(List<Story> campaigns) {
        Set<String> set = new HashSet<>();
        if (campaigns != null) {
            for (Story campaign : campaigns) {
                set.add(campaign.storyId);
            }
        }

        return set;
    }

    /**
     * One try wraps the whole loop, so a failing put stops the copy and returns the entries added
     * so far. With org.json, putting a null value leaves that key out.
     */
    public static JSONObject mapToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Keeps only the keys whose value, read as a string, is at most 200 characters, so exactly 200
     * is kept and 250 is dropped. A kept value keeps its original type, so a number stays a
     * number. Null input returns null.
     */
    public static JSONObject filterLongValues(JSONObject originalJson) {
        if(originalJson == null){
            return null;
        }
        JSONObject filteredJson = new JSONObject();
        try {
            Iterator<String> keysIterator = originalJson.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                try {
                    // getString coerces non-string values, so nested objects and arrays are
                    // measured by the length of their JSON text.
                    String value = originalJson.getString(key);
                    if (value.length() <= 200) {
                        filteredJson.put(key, originalJson.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return filteredJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Changes jsonObject1 in place and returns it, and keys present in both objects take
     * jsonObject2's value. If an exception is thrown partway, the keys copied before it remain in
     * jsonObject1.
     */
    public static JSONObject mergeJson(JSONObject jsonObject1, JSONObject jsonObject2) {
        try {
            Iterator<String> keys = jsonObject2.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject2.get(key);
                jsonObject1.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject1;
    }

    /**
     * Builds an Animation2 from a Layout holding a blank HTML page and keeps no reference to it.
     */
    public static void preloadWebView(Context context) {
        DebugLog.log("Initializing Acme WebView for optimal load time");

        Layout layout = new Layout();
        layout.value = "<html><body></body></html>";

        new Animation2(context, layout);
    }

    /**
     * First applies the inverted style from applyTextStyle: text in bgColor, a transparent fill
     * and a bgColor border. Over 600 ms it then animates the fill from transparent to bgColor and
     * the text from bgColor to fontColor at the same time, ending with fontColor text on a bgColor
     * fill. A colour string that Color.parseColor cannot read throws out of this method.
     */
    public static void animateTextStyle(Context context, Layout layout, TextStyle style, TextView textView, String text) {
        applyTextStyle(context, layout, style, textView, text, false);
        int startColor = Color.parseColor(style.bgColor);
        int endColor =Color.parseColor(style.fontColor);
        GradientDrawable  background = null;
        // Reuses an existing GradientDrawable background. Any other background is replaced with a
        // new GradientDrawable using the style's corner radius.
        if(textView.getBackground() instanceof GradientDrawable){
            background = (GradientDrawable) textView.getBackground();
        } else {
            background = new GradientDrawable();
            background.setCornerRadius(style.borderRadius);
            textView.setBackground(background);
        }
        ValueAnimator bgColorAnimator = null;
        GradientDrawable finalBackground = background;
        // ValueAnimator.ofArgb exists only from API 21, so on older versions both animators stay
        // null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bgColorAnimator = ValueAnimator.ofArgb(Color.parseColor("#00000000"), startColor);
        }
        if(bgColorAnimator != null){
            bgColorAnimator.setDuration(600);
            bgColorAnimator.addUpdateListener(animator ->{
                finalBackground.setColor((Integer) animator.getAnimatedValue());
            });
        }

        ValueAnimator textColorAnimator = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textColorAnimator = ValueAnimator.ofArgb(startColor, endColor);
        }
        if(textColorAnimator != null){
            textColorAnimator.setDuration(600);
            textColorAnimator.addUpdateListener(animator ->{
                textView.setTextColor((Integer) animator.getAnimatedValue());
            });
        }
        AnimatorSet textStyleAnimation = new AnimatorSet();
        textStyleAnimation.playTogether(bgColorAnimator, textColorAnimator);
        textStyleAnimation.start();
    }

    /**
     * Assigns the changed fields to textStyle.clone() rather than to the passed style. The text
     * takes the background colour, the fill becomes transparent, and a border of size 1 is drawn
     * in the background colour. This is the starting state that animateTextStyle animates away
     * from.
     */
    public static void applyTextStyle(Context context, Layout layout, TextStyle textStyle, TextView textView, String text, Boolean load){
        TextStyle tempTextStyle = textStyle.clone();
        tempTextStyle.fontColor = textStyle.bgColor;
        tempTextStyle.bgColor = "#00000000";
        tempTextStyle.borderColor = textStyle.bgColor;
        tempTextStyle.borderSize = 1;
        LayoutBuilder.styleText(context, layout, tempTextStyle, textView, text, load);
    }

    /**
     * Calls onFailure on each pending listener in list order and then clears the list. If a
     * listener throws, the remaining listeners are skipped and the list is not cleared, because
     * the catch is reached before clearPendingCampaigns.
     */
    public static void notifyFailure(String message){
        try {
            List<FailureListener> pendingCampaignSet = InsightsManager.getInstance().getPendingCampaigns();

            for (FailureListener listeners : pendingCampaignSet){
                listeners.onFailure(message);
            }
            InsightsManager.getInstance().clearPendingCampaigns();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always logs through InsightsManager.logEvent first. Only when an event listener is
     * registered does it add timestamp, userId and deviceId to the passed properties object, then
     * the user's fields, and post onEvent to the main thread. A null properties object is replaced
     * with a new one before these additions.
     */
    public static void sendEvent(String eventName, JSONObject properties, JSONObject user){
        InsightsManager.logEvent(eventName, properties);
        if (InsightsManager.getInstance().getEventListener() != null) {
            try {
                // Integer division truncates milliseconds to whole seconds, so 12345678 ms becomes
                // 12345.
                long timestamp = System.currentTimeMillis() / 1000;
                if (properties == null) {
                    properties = new JSONObject();
                }
                properties.put("timestamp", timestamp);
                properties.put("userId", InsightsManager.getInstance().getPreferences().getUserId());
                properties.put("deviceId", InsightsManager.getInstance().getPreferences().getDeviceId());
                // The user's fields are copied last, so a user key such as "userId" or "timestamp"
                // replaces the value set just above.
                if (user != null) {
                Iterator<String> keys = user.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = user.get(key);
                        properties.put(key, value);
                    }
                }
                final JSONObject finalProperty = properties;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is fetched again when the post runs, not reused from the
                        // check made before posting.
                        InsightsManager.getInstance().getEventListener().onEvent(eventName, finalProperty);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes firstMap in place. A shared key gets the union of both sets, added into firstMap's
     * existing set, so that set must accept additions. A new key gets a copy of secondMap's set,
     * so later changes to secondMap do not reach firstMap. Example: {a:[1]} merged with {a:[2],
     * b:[3]} gives {a:[1,2], b:[3]}.
     */
    public static void mergeStringSetMaps(Map<String, Set<String>> firstMap, Map<String, Set<String>> secondMap) {
        for (Map.Entry<String, Set<String>> entry : secondMap.entrySet()) {
            String key = entry.getKey();
            Set<String> set2 = entry.getValue();

            if (firstMap.containsKey(key)) {
                Set<String> set1 = firstMap.get(key);
                set1.addAll(set2);
            } else {
                // Key doesn't exist in firstMap, add the entry from secondMap
                firstMap.put(key, new HashSet<>(set2));
            }
        }
    }
}
