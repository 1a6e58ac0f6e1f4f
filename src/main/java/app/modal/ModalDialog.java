package app.modal;

import app.insights.FlowLauncher;
import app.insights.ThemeRes;
import app.json.StyleConfig;
import app.media.LayoutBuilder;
import app.story2.Step;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A MODAL step: the step's layout centred over the screen, on its backdrop colour when the step
 * asks for one. Back press reports the step as closed.
 */
public class ModalDialog extends Dialog {
    public final Step step;

    /**
     * Returns null when the step's layout cannot be built.
     */
    public static ModalDialog create(Activity activity, Step step, FlowLauncher.ActionListener listener) {
        if (activity == null || step == null || !step.isValid) return null;
        View content = LayoutBuilder.createThemedView(activity, step, listener);
        if (content == null) return null;
        return new ModalDialog(activity, step, listener, content);
    }

    public ModalDialog(Activity activity, Step step, FlowLauncher.ActionListener listener, View content) {
        super(activity, ThemeRes.dialogTheme);
        this.step = step;
        FrameLayout root = new FrameLayout(activity);
        if (step.showBackdrop && StyleConfig.isHexColor(step.backdropColor)) {
            root.setBackgroundColor(Color.parseColor(step.backdropColor));
        }
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onAction(step.stepId, null, null, null, null, true, true);
        });
    }
}
