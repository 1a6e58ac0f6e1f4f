/*
 * Holds the style settings as static state: parseStyles copies hex color strings and TextStyle
 * objects out of a JSON object into the static fields, and other code reads them. The static
 * helpers turn colors into view styling, tinting or stroking drawable resources, check boxes and
 * progress bars. parseColor links the two, parsing a configured hex string or falling back to a
 * color resource when the field is still null. Because parseStyles is an instance method writing
 * static fields, every instance and caller shares one set of values.
 */
package app.json;

import app.insights.IdRes;
import app.media.UiUtils;
import app.story2.TextStyle;

import android.content.Context;
import androidx.appcompat.content.res.AppCompatResources;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleConfig {

    /**
     * Each color field is null until parseStyles sees a matching key, and then holds a "#RRGGBB"
     * or "#AARRGGBB" string; keys missing from a later call keep earlier values.
     */
    public static String backgroundColor;
    public static String titleColor;
    public static String descriptionColor;
    public static String optionTextColor;
    public static String optionBackgroundColor;
    public static String optionBorderColor;
    public static String buttonBackgroundColor;
    public static String disabledButtonTextColor;
    public static String disabledButtonBackgroundColor;
    public static String asteriskColor;
    public static String buttonTextColor;
    public static String progressValueColor;
    public static String progressBackgroundColor;
    public static TextStyle titleStyle;
    public static TextStyle descriptionStyle;
    public static TextStyle optionStyle;
    public static TextStyle buttonStyle;

    //Parses the given color, falling back to the color resource when it is null
    public static int parseColor(Context context, String color, int resId){
        // The fallback is the resource's ARGB int printed as eight hex digits, e.g. 0xFF336699
        // becomes "#ff336699"; a non-null string that is not a valid color makes parseColor throw.
        return Color.parseColor(color != null ? color : String.format("#%08x", ContextCompat.getColor(context, resId)));
    }

    public static Drawable tintBackground(Context context, int resId, int tint) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same resource.
            Drawable background = AppCompatResources.getDrawable(context, resId);
            if (background != null) {
                Drawable unwrappedBackground = androidx.core.graphics.drawable.DrawableCompat.wrap(background.mutate());
                androidx.core.graphics.drawable.DrawableCompat.setTint(unwrappedBackground, tint);
                return unwrappedBackground;
            }
        // Returned when getDrawable yields null, giving an empty shape with no tint.
        return new GradientDrawable();
    }

    public static Drawable createStrokedDrawable(
            Context context,
            int resId,
            int strokeColor,
            int strokeWidth
    ) {
        Drawable background = AppCompatResources.getDrawable(context, resId);
        // The width arrives in dp and is converted to whole pixels: 2 dp at density 3.0 gives 6
        // px, with any fraction truncated.
        strokeWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, strokeWidth, context.getResources().getDisplayMetrics());

        GradientDrawable drawable;
        if (background != null) {
            // The cast requires the resource to be a shape drawable; any other type throws
            // ClassCastException.
            drawable = (GradientDrawable) background.mutate();
            drawable.setStroke(strokeWidth, strokeColor);
        } else {
            // The fallback shape has no stroke, so strokeColor and strokeWidth are not applied.
            drawable = new GradientDrawable();
        }

        return drawable;
    }

    public static Drawable createStrokedFilledDrawable(
            Context context,
            int resId,
            int strokeColor,
            int strokeWidth,
            int colorFilled
    ) {
        Drawable background = AppCompatResources.getDrawable(context, resId);
        // Same dp-to-pixel conversion as createStrokedDrawable.
        strokeWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                strokeWidth,
                context.getResources().getDisplayMetrics()
        );

        GradientDrawable drawable;
        if (background != null) {
            drawable = (GradientDrawable) background.mutate();
            drawable.setStroke(strokeWidth, strokeColor);
            // Fill is set after the stroke; both change only this mutated copy.
            drawable.setColor(colorFilled);
        } else {
            drawable = new GradientDrawable();
        }

        return drawable;
    }

    public static Drawable createRoundedDrawable(
            Context context,
            int resId,
            int cornerRadius,        // in dp
            int fillColor,
            int strokeWidth,         // in dp
            int strokeColor
    ) {
        Drawable baseDrawable = AppCompatResources.getDrawable(context, resId);
        // Requires getDrawable to return a non-null drawable, since getConstantState is called on
        // it before the null check; newDrawable().mutate() yields a copy independent of the
        // resource.
        Drawable mutatedDrawable = baseDrawable.getConstantState().newDrawable().mutate();

        GradientDrawable drawable = new GradientDrawable();

        if (mutatedDrawable != null) {
            // The cast requires a shape drawable resource; corner radius and stroke width arrive
            // in dp and are converted to pixels by UiUtils.
            drawable = (GradientDrawable) mutatedDrawable;
            drawable.setColor(fillColor); // set fill color
            drawable.setCornerRadius((int) UiUtils.dpToPxValue(cornerRadius));
            drawable.setStroke((int) UiUtils.dpToPxValue(strokeWidth), strokeColor);
        }

        return drawable;
    }

    public static void tintCheckBox(CheckBox checkBox, int color) {
            // Unchecked and checked map to the same color, so the box looks the same tint in both
            // states.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked}   // checked
                    },
                    new int[]{
                            color,
                            color
                    }
            );

            CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
    }

    public static void setProgressBackgroundTint(ProgressBar progressBar, int color) {
        // The tint-list methods for progress bars need API 21 (LOLLIPOP); on older versions both
        // helpers do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(color));
            if (progressBackgroundColor != null) {
                // SRC mode paints the tint color alone over the track, ignoring the drawable's own
                // pixels; it is applied only when progressBackground was configured.
                progressBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC);
            }
        }
    }


    //Parses colors and text styles from the given JSON object
    public void parseStyles(JSONObject styles) {

        // Each top-level key is read as a string; org.json coerces numbers and other values, and
        // isHexColor then discards anything that is not a color.
        for (Iterator<String> iter = styles.keys(); iter.hasNext(); ) {
            String key = iter.next();
            try {
                // A JSONException here only skips this key; the loop goes on with the rest.
                String value = styles.getString(key);
                if (isHexColor(value)) {
                    // Keys without a case are ignored; in particular the four style keys below
                    // fail isHexColor and never reach this switch.
                    switch (key) {
                        case "title":
                            titleColor = value;
                            break;
                        case "description":
                            descriptionColor = value;
                            break;
                        case "optionText":
                            optionTextColor = value;
                            break;
                        case "optionBackground":
                            optionBackgroundColor = value;
                            break;
                        case "optionBorder":
                            optionBorderColor = value;
                            break;
                        case "buttonBackground":
                            buttonBackgroundColor = value;
                            break;
                        case "disabledButtonText":
                            disabledButtonTextColor = value;
                            break;
                        case "disabledButtonBackground":
                            disabledButtonBackgroundColor = value;
                            break;
                        case "asteriskColor":
                            asteriskColor = value;
                            break;
                        case "buttonText":
                            buttonTextColor = value;
                            break;
                        case "progressValue":
                            progressValueColor = value;
                            break;
                        case "progressBackground":
                            progressBackgroundColor = value;
                            break;
                        case "background":
                            backgroundColor = value;
                            break;

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // All four text styles share one try, so an exception from one TextStyle leaves the ones
        // after it unset.
        try {
            if (styles.has("studyTitleStyle")) {
                titleStyle = new TextStyle(styles.getJSONObject("studyTitleStyle"));
            }
            if (styles.has("studyDescriptionStyle")) {
                descriptionStyle = new TextStyle(styles.getJSONObject("studyDescriptionStyle"));
            }
            if (styles.has("studyOptionStyle")) {
                optionStyle = new TextStyle(styles.getJSONObject("studyOptionStyle"));
            }
            if (styles.has("studyButtonStyle")) {
                buttonStyle = new TextStyle(styles.getJSONObject("studyButtonStyle"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isHexColor(String color) {
        if(color==null){
            return false;
        }
            // Accepts "#" plus exactly 6 or 8 hex digits in either case; "#abc" and "ff0000" are
            // rejected.
            Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$");
            return pattern.matcher(color).matches();
    }

    public static int getAlphaFromHex(String hexColor) {
        // Validate the hex color string
        if (!isHexColor(hexColor)) {
           // Invalid input yields 0, the fully transparent alpha.
           return 0;
        }

        //RGB
        if ((hexColor.length())!=9) {
            // A valid 7-character "#RRGGBB" color has no alpha digits and counts as fully opaque.
            return 255;
        }

        //ARGB
        String alpha = hexColor.substring(1, 3);
        // The two digits after "#" form the alpha byte: "#80FF0000" gives 0x80, which is 128.
        return Integer.parseInt(alpha, 16);
    }

    public static Drawable tintLayerDrawable(Context context, int resId, int overrideColor) {
        // Requires a layer-list drawable; the cast fails for any other resource type, and mutate()
        // keeps the recoloring off other users of the resource.
        LayerDrawable background = (LayerDrawable) AppCompatResources.getDrawable(context, resId).mutate();
        Drawable backgroundLayer = background.findDrawableByLayerId(IdRes.backgroundLayer);
        Drawable borderLayer = background.findDrawableByLayerId(IdRes.borderLayer);
        // Both layer ids must be present; otherwise the drawable is returned unchanged. SRC_IN
        // keeps the background layer's shape while replacing its color, and the border stroke
        // width of 2 is in pixels.
        if (backgroundLayer != null && borderLayer != null) {
                backgroundLayer.setColorFilter(overrideColor, PorterDuff.Mode.SRC_IN);
                ((GradientDrawable) borderLayer).setStroke(2, overrideColor);
            }
            return background;
    }

    /**
     * Unlike setProgressBackgroundTint, no tint mode is set here, so the bar's default mode stays
     * in effect.
     */
    public static void setProgressTint(ProgressBar progressBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(color));
        }
    }

}
