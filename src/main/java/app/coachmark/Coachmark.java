package app.coachmark;

import app.json.StyleConfig;
import app.media.LayoutBuilder;
import app.media.UiUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;

/**
 * A full-window overlay that circles one target: the backdrop (when the step has one) with a round
 * hole at the target, a ring around it, and the step's layout placed below the target, or above it
 * when the step's position is TOP. A tap on the target circle goes to Listener.onTargetClick, a tap
 * elsewhere outside the layout to onTargetCancel; both dismiss it by default. The caller adds it to
 * the window's decor view.
 */
public class Coachmark extends FrameLayout {
    public final ViewManager parent;
    public final ViewGroup boundingParent;
    public final CoachmarkData data;
    public final Listener listener;
    public final View content;
    public final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean dismissed = false;

    public static class Listener {
        public void onTargetClick(Coachmark view) {
            view.dismiss(true);
        }

        public void onTargetCancel(Coachmark view) {
            view.dismiss(false);
        }

        public void onTargetDismissed(Coachmark view, boolean userInitiated) {
        }
    }

    public Coachmark(Context context, ViewManager parent, ViewGroup boundingParent, CoachmarkData data, Listener listener) {
        super(context);
        this.parent = parent;
        this.boundingParent = boundingParent;
        this.data = data;
        this.listener = listener != null ? listener : new Listener();
        setWillNotDraw(false);
        int backdrop = Color.TRANSPARENT;
        if (data.step != null && data.step.showBackdrop && StyleConfig.isHexColor(data.step.backdropColor)) {
            backdrop = Color.parseColor(data.step.backdropColor);
        }
        backdropPaint.setColor(backdrop);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(UiUtils.dpToPxValue(2));
        ringPaint.setColor(Color.WHITE);
        content = data.step != null ? LayoutBuilder.createThemedView(data.activity != null ? data.activity : context, data.step, data.listener) : null;
        if (content != null) {
            addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public float radiusPx() {
        return UiUtils.dpToPxValue(data.targetRadius);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (content == null) return;
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        float radius = radiusPx();
        int x = Math.max(0, Math.min(data.bounds.centerX() - width / 2, (right - left) - width));
        boolean above = data.step != null && "TOP".equals(data.step.position);
        int y = above ? (int) (data.bounds.centerY() - radius) - height : (int) (data.bounds.centerY() + radius);
        content.layout(x, y, x + width, y + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radiusPx();
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(data.bounds.centerX(), data.bounds.centerY(), radius, Path.Direction.CW);
        canvas.drawPath(path, backdropPaint);
        canvas.drawCircle(data.bounds.centerX(), data.bounds.centerY(), radius, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !dismissed) {
            float dx = event.getX() - data.bounds.centerX();
            float dy = event.getY() - data.bounds.centerY();
            if (dx * dx + dy * dy <= radiusPx() * radiusPx()) {
                listener.onTargetClick(this);
            } else {
                listener.onTargetCancel(this);
            }
        }
        return true;
    }

    public boolean isVisible() {
        return !dismissed && getParent() != null;
    }

    /**
     * Removes the overlay once and tells the listener; userInitiated is true for a tap on the
     * target.
     */
    public void dismiss(boolean userInitiated) {
        if (dismissed) return;
        dismissed = true;
        if (getParent() != null) parent.removeView(this);
        listener.onTargetDismissed(this, userInitiated);
    }
}
