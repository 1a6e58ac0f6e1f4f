package common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The scan screen that is open, for the RN module to hand JS verdicts to. Held weakly so a closed
 * screen is not kept.
 */
public final class ActivityHolder {
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    private ActivityHolder() {
    }

    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    public static Activity getActivity() {
        return activity.get();
    }
}
