package app.badge;

import app.insights.FlowLauncher;
import app.media.LayoutBuilder;
import app.media.UiUtils;
import app.story2.Step;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A BADGE step: the step's layout pinned on the top-end corner of its anchor view (shifted by the
 * layout's offsets in dp), following the anchor as it moves. The overlay passes touches outside
 * the badge through to the screen.
 */
public class BadgePopup implements FlowLauncher.Displayable {
    public final Activity activity;
    public final View anchorView;
    public final Step step;
    public final FlowLauncher.ActionListener listener;
    public FrameLayout overlay;
    public View badge;
    public final ViewTreeObserver.OnPreDrawListener follow = () -> {
        place();
        return true;
    };

    public BadgePopup(Activity activity, View anchorView, Step step, FlowLauncher.ActionListener listener) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.step = step;
        this.listener = listener;
    }

    @Override
    public void display() {
        if (anchorView == null || isShowing()) return;
        badge = LayoutBuilder.createThemedView(activity, step, listener);
        if (badge == null) return;
        overlay = new FrameLayout(activity);
        overlay.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        place();
        anchorView.getViewTreeObserver().addOnPreDrawListener(follow);
    }

    /**
     * Centres the badge on the anchor's top-end corner.
     */
    public void place() {
        if (badge == null) return;
        if (badge.getMeasuredWidth() == 0) {
            badge.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        RectF anchor = UiUtils.getWindowRect(anchorView);
        float x = anchor.right - badge.getMeasuredWidth() / 2f + UiUtils.dpToPxValue(step.layout.offsetX);
        float y = anchor.top - badge.getMeasuredHeight() / 2f + UiUtils.dpToPxValue(step.layout.offsetY);
        if (badge.getX() != x || badge.getY() != y) {
            badge.setX(x);
            badge.setY(y);
        }
    }

    @Override
    public boolean isShowing() {
        return overlay != null && overlay.getParent() != null;
    }

    @Override
    public void dismiss() {
        if (anchorView != null) anchorView.getViewTreeObserver().removeOnPreDrawListener(follow);
        if (isShowing()) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }

    @Override
    public void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss) {
        if (listener != null) {
            listener.onAction(stepId, targetId, eventType, contentId, contentText, isConfirmDismiss, isAutoDismiss);
        }
    }
}
