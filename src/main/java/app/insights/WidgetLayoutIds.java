package app.insights;

import com.telrarix.deliveryapp.R;

/**
 * Assigned in a static block, so the value is not inlined into callers as a constant.
 */
public final class WidgetLayoutIds {
    public static final int layoutId;

    static {
        // 0x7f010036 in the first commit: aapt v1 keeps type 0x01 for attr, so the anim gets its own id.
        layoutId = R.anim.sdk_story_open;
    }

}
