package app.carousel;

import app.media.UiUtils;
import app.story2.CarouselSettings;
import app.story2.Layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The CAROUSEL element: its pages stacked in one frame with only the selected one shown, a row of
 * indicator dots below, swipes to move between pages and an optional auto-scroll that wraps
 * around. Sizes and colours come from the layout's carouselSettings.
 */
public class CarouselLayout extends RelativeLayout {
    public final ArrayList<View> pages;
    public final CarouselSettings settings;
    public final FrameLayout pageFrame;
    public final LinearLayout indicators;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int selectedIndex;

    public final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            select((selectedIndex + 1) % pages.size());
            handler.postDelayed(this, settings.autoScrollDelay);
        }
    };

    public CarouselLayout(Context context, Layout layout, ArrayList<View> pages) {
        super(context);
        this.pages = pages;
        this.settings = layout.carouselSettings;

        pageFrame = new FrameLayout(context);
        pageFrame.setId(View.generateViewId());
        for (View page : pages) {
            pageFrame.addView(page);
        }
        addView(pageFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        indicators = new LinearLayout(context);
        indicators.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(BELOW, pageFrame.getId());
        indicatorParams.topMargin = (int) UiUtils.dpToPxValue(settings.indicatorTopMargin);
        indicatorParams.bottomMargin = (int) UiUtils.dpToPxValue(settings.indicatorBottomMargin);
        addView(indicators, indicatorParams);
        indicators.setVisibility(settings.showIndicators ? VISIBLE : GONE);

        GestureDetector swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                int next = e2.getX() < e1.getX() ? selectedIndex + 1 : selectedIndex - 1;
                if (next >= 0 && next < pages.size()) {
                    select(next);
                }
                return true;
            }
        });
        pageFrame.setOnTouchListener((v, event) -> swipes.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN);

        select(Math.max(0, Math.min(settings.selectedIndex, pages.size() - 1)));
    }

    /**
     * Shows the page at index and marks its dot.
     */
    public void select(int index) {
        selectedIndex = index;
        indicators.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            boolean active = i == index;
            pages.get(i).setVisibility(active ? VISIBLE : INVISIBLE);
            int size = (int) UiUtils.dpToPxValue(active ? settings.activeSize : settings.inactiveSize);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.parseColor(active ? settings.activeColor : settings.inactiveColor));
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                dotParams.setMarginStart((int) UiUtils.dpToPxValue(settings.indicatorSpacing));
            }
            indicators.addView(dotView, dotParams);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (settings.autoScroll && pages.size() > 1) {
            handler.postDelayed(autoScroll, settings.autoScrollDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
