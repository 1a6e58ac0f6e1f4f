/*
 * Static Android helpers for view layout and position, screen and root-view size, cache file
 * paths, `{{ user.* }}` placeholder templating, Glide image loading and H.264 decoder limits. The
 * class has no fields, so calls share no state and need no set-up order. `isRectVisible` converts
 * dp insets with `dpToPxValue` and compares against `getRootViewWidth`/`getRootViewHeight`, which
 * fall back to screen metrics on any failure. `createImageView` builds a square `FrameLayout`
 * child and fills it through `loadImage`. `replaceUserPlaceholders` and `extractUserPlaceholders`
 * use the same regex, so a key that one finds the other substitutes.
 */
package app.media;

import app.insights.CampaignTrigger;
import app.insights.InsightsManager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import com.bumptech.glide.load.engine.GlideException;
import app.json.DebugLog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

public final class UiUtils {

    /**
     * Used only by `loadImageWithCallback`; both methods are invoked through a main-looper
     * `Handler`, so implementations may touch views directly.
     */
    public interface LoadCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Returns the view's own params object when it already supports margins, so edits take effect
     * once passed back to `setLayoutParams`; otherwise returns a new object the caller must set.
     * With no params yet, the size comes from `getWidth`/`getHeight`, which are 0 before the first
     * layout.
     */
    public static ViewGroup.MarginLayoutParams getMarginLayoutParams(@NonNull View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return new ViewGroup.MarginLayoutParams(view.getWidth(), view.getHeight());
        if (params instanceof ViewGroup.MarginLayoutParams) return (ViewGroup.MarginLayoutParams) params;
        return new ViewGroup.MarginLayoutParams(params);
    }

    /**
     * The extension is the text after the last dot; "a/img.png" gives the files dir plus a fixed
     * name plus ".png". Null input, no dot, or only a trailing dot ("img." splits to one piece)
     * returns null.
     */
    public static String getCachedFilePath(Context context, String path) {
        if(path == null) return null;
        String[] splitted = path.split("\\.");
        if(splitted.length < 2) return null;
        String extension = path.split("\\.")[splitted.length - 1];
        return context.getFilesDir() + "/FCD9AHG11." + extension;
    }

    /**
     * Same derivation as `getCachedFilePath`, but with a different fixed base name, so an image
     * and a video with the same extension get different files.
     */
    public static String getCachedVideoPath(Context context, String path) {
        if(path == null) return null;
        String[] splitted = path.split("\\.");
        if(splitted.length < 2) return null;
        String extension = path.split("\\.")[splitted.length - 1];
        return context.getFilesDir() + "/DBC6AF5D1." + extension;
    }

    /**
     * The float is cast toward zero (120.7 becomes 120); -1f and -2f become the `MATCH_PARENT` and
     * `WRAP_CONTENT` constants. Without existing params, the current height is kept, which is 0
     * before layout.
     */
    public static void setViewWidth(@NonNull View view, float width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) params = new ViewGroup.LayoutParams((int) width, view.getHeight());
        else params.width = (int) width;
        view.setLayoutParams(params);
    }

    /**
     * On API 11+ `setX` adjusts translation so left plus translationX equals the coordinate,
     * relative to the parent. Older versions instead offset the left margin from the current left
     * position.
     */
    public static void setViewX(@NonNull View view, int coordinate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) view.setX(coordinate);
        else {
            ViewGroup.MarginLayoutParams params = getMarginLayoutParams(view);
            params.leftMargin = coordinate - view.getLeft();
            view.setLayoutParams(params);
        }
    }

    /**
     * Vertical counterpart of `setViewX`, using `setY` or the top margin.
     */
    public static void setViewY(@NonNull View view, int coordinate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) view.setY(coordinate);
        else {
            ViewGroup.MarginLayoutParams params = getMarginLayoutParams(view);
            params.topMargin = coordinate - view.getTop();
            view.setLayoutParams(params);
        }
    }

    /**
     * API 23+ uses `Context.getColor`, which applies the context theme; older versions use the
     * `Resources` call. Both throw `NotFoundException` for an unknown id.
     */
    public static int getColorCompat(Context context, int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(resourceId);
        } else {
            return context.getResources().getColor(resourceId);
        }
    }

    /**
     * Produces lowercase hex, two characters per digest byte. Masking with `0xff` stops sign
     * extension (byte -1 gives "ff", not "ffffffff"). Single-digit results are zero-padded ("a"
     * becomes "0a").
     */
    public static String hashSha256(String body) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(body.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aHash : hash) {
                String hex = Integer.toHexString(0xff & aHash);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the system display density rather than a context's; at density 3.0, 16dp becomes 48px.
     * `pxToDp` below divides by the same value, so the two round-trip.
     */
    public static float dpToPxValue(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Width in pixels of the system display metrics; it can differ from the app window width,
     * which `getRootViewWidth` measures instead.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float getScreenWidthDp() {
        return pxToDp(Resources.getSystem().getDisplayMetrics().widthPixels);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float getScreenHeightDp() {
        return pxToDp(Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    /**
     * Casts the existing params, so the view must already hold `FrameLayout.LayoutParams`;
     * otherwise this throws. The arguments arrive as top, right, bottom, left and are reordered
     * for `setMargins`.
     */
    public static void setSquareLayout(View view, int size, int top, int right, int bottom, int left) {
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) view.getLayoutParams());
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Built from measured size, so before measurement the rect is empty at the view's position.
     * The result is in screen coordinates, unlike `getWindowRect`, which is relative to the view's
     * window.
     */
    @NonNull
    public static RectF getScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        RectF rect = new RectF(location[0], location[1],
            location[0] + view.getMeasuredWidth(),
            location[1] + view.getMeasuredHeight()
        );

        return rect;
    }

    @NonNull
    public static RectF getWindowRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        RectF rect = new RectF(location[0], location[1],
            location[0] + view.getMeasuredWidth(),
            location[1] + view.getMeasuredHeight()
        );

        return rect;
    }

    /**
     * API 16 renamed the removal method; both branches remove the same listener.
     */
    public static void removeGlobalLayoutListener(View from, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) from.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        else from.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }

    /**
     * `edgeInsets` holds dp values in top, right, bottom, left order. It is applied only when it
     * has exactly four entries. If a `getInt` fails, insets read before it keep their values and
     * the rest stay 0.
     */
    public static boolean isRectVisible(Activity activity, RectF rect, JSONArray edgeInsets) {
        int topInset = 0;
        int rightInset = 0;
        int bottomInset = 0;
        int leftInset = 0;

        if(edgeInsets != null && edgeInsets.length() == 4) {
            try {
                topInset = (int)dpToPxValue(edgeInsets.getInt(0));
                rightInset = (int)dpToPxValue(edgeInsets.getInt(1));
                bottomInset = (int)dpToPxValue(edgeInsets.getInt(2));
                leftInset = (int)dpToPxValue(edgeInsets.getInt(3));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        // The rect counts as hidden only when it lies entirely beyond an inset edge; touching an
        // edge still counts as visible. Example: root width 1080, right inset 16dp at density 3.0
        // = 48px, so a rect with left 1040 exceeds 1032 and returns false.
        if(rect.right < leftInset) return false;
        if(rect.bottom < topInset) return false;
        if(rect.left > getRootViewWidth(activity, 0) - rightInset) return false;
        if(rect.top > getRootViewHeight(activity, 0) - bottomInset) return false;
        return true;
    }

    /**
     * Uses the context itself when it is an `Activity`, otherwise asks `CampaignTrigger` for a
     * resumed one. A non-positive width on the first call (`tries` 0) retries once with
     * `InsightsManager`'s current activity. The incremented `tries` ends further retries, so that
     * second result is returned even if 0. Any exception, such as a null activity, yields the
     * screen width.
     */
    public static int getRootViewWidth(Context context, int tries) {
        int width = 0;
        try {
            Activity activity = null;
            if (context instanceof Activity) activity = (Activity) context;
            else activity = CampaignTrigger.findResumedActivity(context);
            width = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView().getWidth();
            if (width <= 0 && tries <= 0) return getRootViewWidth(InsightsManager.getInstance().getCurrentActivity(), tries + 1);
            return width;
        } catch (Exception e) {
            return getScreenWidth();
        }
    }

    /**
     * Mirrors `getRootViewWidth`: one retry through `InsightsManager` on a non-positive height,
     * and the screen height on any exception.
     */
    public static int getRootViewHeight(Context context, int tries) {
        int height = 0;
        try {
            Activity activity = null;
            if (context instanceof Activity) activity = (Activity) context;
            else activity = CampaignTrigger.findResumedActivity(context);

            height = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView().getHeight();
            if (height <= 0 && tries <= 0) return getRootViewHeight(InsightsManager.getInstance().getCurrentActivity(), tries + 1);
            return height;
        } catch (Exception e) {
            return getScreenHeight();
        }
    }

    /**
     * Matches only the exact constants listed; combined flags such as `TOP|START` reach the
     * default branch, which logs and returns 1.
     */
    public static int toGravityIndex(int gravity) {
        switch (gravity) {
        case Gravity.START:
            return 2;
        case Gravity.END:
            return 0;
        case Gravity.CENTER:
            return 1;
        case Gravity.TOP:
            return 3;
        case Gravity.BOTTOM:
            return 1;
        default:
            DebugLog.log("Gravity must have be CENTER, START, END, TOP or BOTTOM. Setting Default CENTER");
            return 1;
        }
    }

    /**
     * Returns null for a null or empty url, so callers must check. The params are `FrameLayout`
     * ones, so gravity and margins apply only inside a `FrameLayout`. The image arrives
     * asynchronously; the scale type is set after the request has started.
     */
    public static ImageView createImageView(Context context, String url, int size, int gravity, int topMargin, int rightMargin, int bottomMargin, int leftMargin) {
        if (url == null || url.isEmpty()) return null;
        ImageView imageView = new ImageView(context);
        android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = gravity;
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        imageView.setLayoutParams(layoutParams);
        loadImage(url, context, imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    // Replaces {{ user.key | default: value }} placeholders; returns null if a key has neither a value nor a default
    public static String replaceUserPlaceholders(@NonNull String text, @NonNull Map<String, String> userProperties) {
        try {
            String pattern = "\\{\\{\\s*user\\.(.*?)\\s*(\\|\\s*default\\s*:\\s*((?:\".*?\")|[-]?\\d+(\\.\\d+)?))?\\s*\\}\\}";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String key = m.group(1).trim();
                String defaultValue = m.group(3);

                if (defaultValue != null && defaultValue.startsWith("\"") && defaultValue.endsWith("\"")) defaultValue = defaultValue.substring(1, defaultValue.length() - 1);

                // Example: "Hi {{ user.name }}" with an empty map returns null; with name "Ann" it
                // returns "Hi Ann".
                if (defaultValue == null && (!userProperties.containsKey(key) || userProperties.get(key) == null)) return null;

                String value = null;
                // A present key wins over its default. If the key maps to null, `value` is null
                // and the default branch below inserts the default instead.
                if (userProperties.containsKey(key)) value = userProperties.get(key);
                else value = defaultValue;

                // `quoteReplacement` keeps `$` and backslashes literal, so a value like "$5" is
                // not read as a group reference.
                if (value != null) m.appendReplacement(sb, Matcher.quoteReplacement(value));
                else if (userProperties.containsKey(key) && userProperties.get(key) != null) m.appendReplacement(sb, "");
                else if (defaultValue != null) m.appendReplacement(sb, Matcher.quoteReplacement(defaultValue));
            }
            // Copies the text after the last match; with no placeholders the input comes back
            // unchanged.
            m.appendTail(sb);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null, the same result as a missing key with no default.
            return null;
        }
    }

    /**
     * Returns keys in order of appearance, duplicates included, which suits collecting user
     * properties before calling `replaceUserPlaceholders`. No matches or an error give an empty
     * list.
     */
    public static List<String> extractUserPlaceholders(@NonNull String text) {
        List<String> keys = new ArrayList<>();
        try {
            String pattern = "\\{\\{\\s*user\\.(.*?)\\s*(\\|\\s*default\\s*:\\s*((?:\".*?\")|[-]?\\d+(\\.\\d+)?))?\\s*\\}\\}";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(text);
            while (m.find()) keys.add(m.group(1).trim());
            return keys;
        } catch (Exception e) {
            e.printStackTrace();
            return keys;
        }
    }

    public static void loadImage(String imageSource, Context context, ImageView imageView) {
        try {
            // `Integer.MIN_VALUE` is Glide's `Target.SIZE_ORIGINAL`, so the image is decoded at
            // full size and then `fitCenter` is applied. Exceptions thrown while starting the
            // request are printed and swallowed.
            RequestOptions requestOptions = new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE).fitCenter();
            Glide.with(context).load(imageSource).apply(requestOptions).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * `submit()` loads without a view. Each listener result is posted to the main looper, then the
     * target is cleared through the application context so the resource is released after the
     * callback. Returning false leaves Glide's default handling in place, and a null watcher is
     * allowed.
     */
    public static void loadImageWithCallback(String imageSource, Context context, LoadCallback watcher) {
        try {
            RequestOptions requestOptions = new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE).fitCenter();
            Glide.with(context)
                .load(imageSource)
                .apply(requestOptions)
                .priority(Priority.HIGH)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if(watcher != null) watcher.onFailure();
                            Glide.with(context.getApplicationContext()).clear(target);
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if(watcher != null) watcher.onSuccess();
                            Glide.with(context.getApplicationContext()).clear(target);
                        });
                        return false;
                    }
                })
                .submit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static String getVideoCachePath(Context context, @Nullable String url) {
        if (url == null || url.isEmpty()) return null;

        File cacheDir = context.getFilesDir();
        File dir = new File(cacheDir, "storyVideos");

        if (!dir.exists()) {
            if (!dir.mkdirs()) return null;
        }

        String hashed = hashSha256(url);
        return cacheDir + "/storyVideos/" + hashed + "." + getFileExtension(url);
    }

    @Nullable
    public static String getFileExtension(String url) {
        String[] splitted = url.split("\\.");
        if(splitted.length < 2) return null;
        return url.split("\\.")[splitted.length - 1];
    }

    public static Pair<String, String> getFileHashAndExtension(String url) {
        String[] splitted = url.split("\\.");
        if (splitted.length < 2) return null;

        String hashed = hashSha256(splitted[splitted.length - 2]);
        if (hashed.length() > 64) hashed = hashed.substring(hashed.length() - 64);
        hashed = hashed.trim().replaceAll("[/\\-:]", "");

        String extension = splitted[splitted.length - 1];
        return Pair.create(hashed, extension);
    }

    /**
     * Starts from a 1280x720 floor and, on API 21+, raises each dimension to the largest upper
     * bound among non-encoder codecs that support "video/avc". Width and height are maximised
     * separately, so they may come from different decoders. On an exception, the values reached so
     * far are returned.
     */
    public static Pair<Integer, Integer> getMaxVideoResolution() {
        int maxWidth = 1280;
        int maxHeight = 720;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                for (MediaCodecInfo codecInfo : mediaCodecList.getCodecInfos()) {

                    if (!codecInfo.isEncoder()) {

                        String[] types = codecInfo.getSupportedTypes();
                        for (String type : types) {

                            if (type.equalsIgnoreCase("video/avc")) {

                                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                                MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();

                                if (videoCapabilities.getSupportedWidths().getUpper() > maxWidth) maxWidth = videoCapabilities.getSupportedWidths().getUpper();
                                if (videoCapabilities.getSupportedHeights().getUpper() > maxHeight) maxHeight = videoCapabilities.getSupportedHeights().getUpper();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Pair<>(maxWidth, maxHeight);
    }
}
