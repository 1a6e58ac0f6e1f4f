package app.coachmark;

import app.insights.FlowLauncher;
import app.story2.Step;

import android.app.Activity;
import android.graphics.Rect;

/**
 * What a Coachmark highlights: the target's bounds in window coordinates and its circle radius in
 * dp, with the step whose layout is shown beside it and the listener its buttons report to.
 */
public class CoachmarkData {
    public final Rect bounds;
    public final CharSequence title;
    public final CharSequence description;
    public int targetRadius = 44;
    public Step step;
    public Activity activity;
    public FlowLauncher.ActionListener listener;

    protected CoachmarkData(Rect bounds, CharSequence title, CharSequence description) {
        this.bounds = bounds;
        this.title = title;
        this.description = description;
    }

    public static CoachmarkData forBounds(Rect bounds, CharSequence title, CharSequence description) {
        return new CoachmarkData(bounds, title, description);
    }

    public CoachmarkData targetRadius(int radius) {
        this.targetRadius = radius;
        return this;
    }

    public CoachmarkData withStep(Step step, Activity activity) {
        this.step = step;
        this.activity = activity;
        return this;
    }

    public CoachmarkData withListener(FlowLauncher.ActionListener listener) {
        this.listener = listener;
        return this;
    }
}
