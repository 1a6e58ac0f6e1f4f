package app.bottomsheet;

import app.insights.FlowLauncher;
import app.insights.ThemeRes;
import app.media.LayoutBuilder;
import app.story2.Step;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A BOTTOMSHEET step: the step's layout in an expanded bottom sheet. Swiping it away or pressing
 * back reports the step as closed.
 */
public class BottomSheetPopup extends BottomSheetDialog {
    public final Step step;

    /**
     * Returns null when the step's layout cannot be built.
     */
    public static BottomSheetPopup create(Activity activity, Step step, FlowLauncher.ActionListener listener) {
        if (activity == null || step == null || !step.isValid) return null;
        View content = LayoutBuilder.createThemedView(activity, step, listener);
        if (content == null) return null;
        return new BottomSheetPopup(activity, step, listener, content);
    }

    public BottomSheetPopup(Activity activity, Step step, FlowLauncher.ActionListener listener, View content) {
        super(activity, ThemeRes.bottomSheetDialog);
        this.step = step;
        setContentView(content);
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onAction(step.stepId, null, null, null, null, true, true);
        });
    }
}
