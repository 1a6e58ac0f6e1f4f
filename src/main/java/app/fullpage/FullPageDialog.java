package app.fullpage;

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
 * A FULLPAGEMODAL or FULLPAGECONTENT step over the whole window: FULLPAGECONTENT fills the page
 * with the step's layout, FULLPAGEMODAL centres it on the backdrop. Back press reports the step as
 * closed.
 */
public class FullPageDialog extends Dialog {
    public final Step step;

    /**
     * Returns null when the step's layout cannot be built.
     */
    public static FullPageDialog create(Activity activity, Step step, FlowLauncher.ActionListener listener) {
        if (activity == null || step == null || !step.isValid) return null;
        View content = LayoutBuilder.createThemedView(activity, step, listener);
        if (content == null) return null;
        return new FullPageDialog(activity, step, listener, content);
    }

    public FullPageDialog(Activity activity, Step step, FlowLauncher.ActionListener listener, View content) {
        super(activity, ThemeRes.baseTheme);
        this.step = step;
        FrameLayout root = new FrameLayout(activity);
        if (step.showBackdrop && StyleConfig.isHexColor(step.backdropColor)) {
            root.setBackgroundColor(Color.parseColor(step.backdropColor));
        }
        int size = step.stepType.equals("FULLPAGECONTENT") ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        root.addView(content, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onAction(step.stepId, null, null, null, null, true, true);
        });
    }
}
