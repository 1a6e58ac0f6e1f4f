package so.plotline.insights.FlowViews.FullPageDialog;

import app.insights.FlowLauncher;
import app.json.StyleConfig;
import app.media.LayoutBuilder;
import app.story2.Step;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An ACTIVITY step: a screen of its own showing the step's layout. The step and its listener are
 * handed over by prepare() before the activity is started; back press reports the step as closed.
 */
public class FlowActivity extends AppCompatActivity {
    public static Step step;
    public static FlowLauncher.ActionListener listener;
    public static FlowActivity current;

    public static void prepare(Step step, FlowLauncher.ActionListener listener) {
        FlowActivity.step = step;
        FlowActivity.listener = listener;
    }

    public static boolean isOpen() {
        return current != null && !current.isFinishing();
    }

    public static void close() {
        if (current != null) current.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = step != null ? LayoutBuilder.createThemedView(this, step, listener) : null;
        if (content == null) {
            finish();
            return;
        }
        current = this;
        FrameLayout root = new FrameLayout(this);
        if (step.showBackdrop && StyleConfig.isHexColor(step.backdropColor)) {
            root.setBackgroundColor(Color.parseColor(step.backdropColor));
        }
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onAction(step.stepId, null, null, null, null, true, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (current == this) current = null;
        super.onDestroy();
    }
}
