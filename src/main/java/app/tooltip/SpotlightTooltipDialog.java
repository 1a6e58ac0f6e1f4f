package app.tooltip;

import app.insights.FlowLauncher;
import app.json.StyleConfig;
import app.media.LayoutBuilder;
import app.media.UiUtils;
import app.story2.Step;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * TOOLTIP, SPOTLIGHT and BANNER steps drawn over the window next to their target: the step's
 * layout below the target, or above it when the step's position is TOP, with an arrow pointing at
 * the target for TOOLTIP and SPOTLIGHT. With a backdrop the rest of the screen is dimmed, SPOTLIGHT
 * leaves a rounded hole around the target (spotlightPadding, spotlightRadius), and a tap outside
 * the layout closes the step; a tap on the target itself still reaches the screen unless
 * shouldDisableHighlightedButton. BANNER spans the window's width. An anchor view, when set, keeps
 * the target on that view as it moves.
 */
public class SpotlightTooltipDialog implements FlowLauncher.Displayable {
    public final Activity activity;
    public final Step step;
    public final RectF elementRect;
    public final RectF targetRect;
    public final FlowLauncher.ActionListener listener;
    public View anchorView;
    public Overlay overlay;
    public final ViewTreeObserver.OnPreDrawListener follow = () -> {
        follow();
        return true;
    };

    public static class Builder {
        public final Activity activity;
        public Step step;
        public RectF elementRect;
        public RectF targetRect;
        public FlowLauncher.ActionListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStep(Step step) {
            this.step = step;
            return this;
        }

        public Builder setElementRect(RectF elementRect) {
            this.elementRect = elementRect;
            return this;
        }

        public Builder setTargetRect(RectF targetRect) {
            this.targetRect = targetRect;
            return this;
        }

        public Builder setActionListener(FlowLauncher.ActionListener listener) {
            this.listener = listener;
            return this;
        }

        public SpotlightTooltipDialog build() {
            return new SpotlightTooltipDialog(activity, step, elementRect, targetRect, listener);
        }
    }

    public SpotlightTooltipDialog(Activity activity, Step step, RectF elementRect, RectF targetRect, FlowLauncher.ActionListener listener) {
        this.activity = activity;
        this.step = step;
        this.elementRect = new RectF(elementRect);
        this.targetRect = new RectF(targetRect);
        this.listener = listener;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public void display() {
        if (isShowing()) return;
        View content = LayoutBuilder.createThemedView(activity, step, listener);
        if (content == null) return;
        overlay = new Overlay(activity, content);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (anchorView != null) anchorView.getViewTreeObserver().addOnPreDrawListener(follow);
    }

    /**
     * Moves the target with the anchor view.
     */
    public void follow() {
        RectF now = UiUtils.getWindowRect(anchorView);
        now.offset(-UiUtils.dpToPxValue(step.layout.offsetX), UiUtils.dpToPxValue(step.layout.offsetY));
        if (!now.equals(targetRect) && overlay != null) {
            targetRect.set(now);
            elementRect.set(now);
            overlay.requestLayout();
            overlay.invalidate();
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

    public class Overlay extends FrameLayout {
        public final View content;
        public final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Overlay(Context context, View content) {
            super(context);
            this.content = content;
            setWillNotDraw(false);
            boolean banner = step.stepType.equals("BANNER");
            addView(content, new LayoutParams(banner ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            backdropPaint.setColor(step.showBackdrop && StyleConfig.isHexColor(step.backdropColor)
                    ? Color.parseColor(step.backdropColor) : Color.TRANSPARENT);
            String bgColor = step.layout.styles.bgColor;
            arrowPaint.setColor(StyleConfig.isHexColor(bgColor) ? Color.parseColor(bgColor) : Color.WHITE);
        }

        public boolean above() {
            return "TOP".equals(step.position);
        }

        public float arrowHeight() {
            return step.stepType.equals("BANNER") ? 0 : UiUtils.dpToPxValue(step.arrowHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            int x = (int) Math.max(0, Math.min(targetRect.centerX() - width / 2f, (right - left) - width));
            int y = (int) (above() ? targetRect.top - arrowHeight() - height : targetRect.bottom + arrowHeight());
            content.layout(x, y, x + width, y + height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path backdrop = new Path();
            backdrop.setFillType(Path.FillType.EVEN_ODD);
            backdrop.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (step.stepType.equals("SPOTLIGHT")) {
                float padding = UiUtils.dpToPxValue(step.spotlightPadding);
                float radius = UiUtils.dpToPxValue(step.spotlightRadius);
                RectF hole = new RectF(targetRect.left - padding, targetRect.top - padding, targetRect.right + padding, targetRect.bottom + padding);
                backdrop.addRoundRect(hole, radius, radius, Path.Direction.CW);
            }
            canvas.drawPath(backdrop, backdropPaint);

            float arrowHeight = arrowHeight();
            if (arrowHeight > 0) {
                float halfWidth = UiUtils.dpToPxValue(step.arrowWidth) / 2f;
                float tipY = above() ? targetRect.top : targetRect.bottom;
                float baseY = above() ? tipY - arrowHeight : tipY + arrowHeight;
                Path arrow = new Path();
                arrow.moveTo(targetRect.centerX(), tipY);
                arrow.lineTo(targetRect.centerX() - halfWidth, baseY);
                arrow.lineTo(targetRect.centerX() + halfWidth, baseY);
                arrow.close();
                canvas.drawPath(arrow, arrowPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!step.showBackdrop) return false;
            if (targetRect.contains(event.getX(), event.getY()) && !step.shouldDisableHighlightedButton) return false;
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onAction(step.stepId, null, null, null, null, true, true);
            }
            return true;
        }
    }
}
