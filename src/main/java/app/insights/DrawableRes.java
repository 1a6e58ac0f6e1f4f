package app.insights;

import com.telrarix.deliveryapp.R;

/**
 * The SDK's drawables (R.drawable): shapes the code tints or strokes, and its icons.
 */
public final class DrawableRes {
    public static final int buttonBackground = R.drawable.sdk_button_background;
    public static final int closeIcon = R.drawable.sdk_close_icon;
    public static final int defaultSmallIcon = R.drawable.sdk_default_small_icon;
    public static final int dismissIcon = R.drawable.sdk_dismiss_icon;
    public static final int inputBackground = R.drawable.sdk_input_background;
    public static final int optionFirst = R.drawable.sdk_option_first;
    public static final int optionFirstSelected = R.drawable.sdk_option_first_selected;
    public static final int optionLast = R.drawable.sdk_option_last;
    public static final int optionLastSelected = R.drawable.sdk_option_last_selected;
    public static final int optionMiddle = R.drawable.sdk_option_middle;
    public static final int optionMiddleSelected = R.drawable.sdk_option_middle_selected;
    public static final int roundedBackground = R.drawable.sdk_rounded_background;
    public static final int skipIcon = R.drawable.sdk_skip_icon;
    public static final int thankYouIcon = R.drawable.sdk_thank_you_icon;
}
