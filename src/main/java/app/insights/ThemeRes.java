package app.insights;

import com.telrarix.deliveryapp.R;

/**
 * The SDK's styles (R.style): dialog themes, the MaterialComponents theme its views are built in, and the window animations of the side popups.
 */
public final class ThemeRes {
    public static final int ANIM_END = R.style.SdkSlideFromEnd;
    public static final int ANIM_START = R.style.SdkSlideFromStart;
    public static final int DIALOG_THEME = R.style.SdkPopupDialog;
    public static final int baseTheme = R.style.SdkBaseTheme;
    public static final int bottomSheetDialog = R.style.SdkBottomSheetDialog;
    public static final int dialogTheme = R.style.SdkPopupDialog;
    public static final int endSideAnimation = R.style.SdkSlideFromEnd;
    public static final int floatingDialog = R.style.SdkFloatingDialog;
    public static final int startSideAnimation = R.style.SdkSlideFromStart;
    public static final int storyDialog = R.style.SdkStoryDialog;
}
