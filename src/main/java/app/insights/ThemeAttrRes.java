package app.insights;

import com.telrarix.deliveryapp.R;

/**
 * The survey's default colours (R.color), used where the server sends none.
 */
public final class ThemeAttrRes {
    public static final int asteriskColor = R.color.sdk_asterisk_color;
    public static final int backgroundColor = R.color.sdk_background_color;
    public static final int buttonBackgroundColor = R.color.sdk_button_background_color;
    public static final int buttonTextColor = R.color.sdk_button_text_color;
    public static final int descriptionColor = R.color.sdk_description_color;
    public static final int disabledButtonBackgroundColor = R.color.sdk_disabled_button_background_color;
    public static final int disabledButtonTextColor = R.color.sdk_disabled_button_text_color;
    public static final int optionBackgroundColor = R.color.sdk_option_background_color;
    public static final int optionBorderColor = R.color.sdk_option_border_color;
    public static final int optionTextColor = R.color.sdk_option_text_color;
    public static final int progressBackgroundColor = R.color.sdk_progress_background_color;
    public static final int progressColor = R.color.sdk_progress_color;
    public static final int progressValueColor = R.color.sdk_progress_value_color;
    public static final int titleColor = R.color.sdk_title_color;
}
