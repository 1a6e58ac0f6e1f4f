/*
 * Shows a loader overlay as a popup on the current activity and removes it on request or after a
 * timeout. The constructor builds the content straight away, so callers only need show(), which
 * anchors the popup to the activity's root view and then arms the timer. Every dismissal is
 * reposted to the main thread before the real PopupWindow teardown runs.
 */
package app.survey;

import app.insights.CampaignTrigger;
import app.insights.InsightsManager;
import app.media.UiUtils;
import app.story2.LoaderSettings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * A full-screen, focusable popup with a transparent window background. It shows the loader image
 * centred over config.loaderBackgroundColor. If loaderMaxDuration is positive, it closes itself after
 * that many milliseconds.
 */
public class ImageOverlayPopup extends PopupWindow {

    public final LoaderSettings config;
    public View container;
    public Handler handler;
    public Context context;

    public ImageOverlayPopup(LoaderSettings  config) {
        super(InsightsManager.getInstance().getCurrentActivity());

        this.config = config;
        // Bound to the main looper so the delayed auto-dismiss runs on the UI thread, whichever
        // thread built the popup.
        this.handler = new Handler(Looper.getMainLooper());
        // buildContent and show both return early when this is null, and then the popup never
        // appears.
        this.context= CampaignTrigger.findResumedActivity(null);


        buildContent(context);
    }
    /**
     * Runs the inherited dismissal; any exception from it is printed and dropped, so a late or
     * repeated dismiss does not propagate to the caller.
     */
    private void dismissQuietly() {
        try {
            super.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void buildContent(Context context) {
        if (context == null) {
            return;
        }

        try {
            container = new FrameLayout(context);
            // Color.parseColor throws on a malformed string, which lands in the catch below before
            // any content view is set.
            container.setBackgroundColor(Color.parseColor(config.loaderBackgroundColor));

            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setContentView(container);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setClippingEnabled(false);

            ImageView imageView = new ImageView(context);
            // Width is config.loaderWidth converted from dp, height follows the loaded image, and
            // CENTER places it in the middle of the full-screen frame.
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(
                            (int) UiUtils.dpToPxValue(config.loaderWidth),
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.Gravity.CENTER
                    );
            imageView.setLayoutParams(lp);

            UiUtils.loadImage(config.loaderUrl, context, imageView);

            ((FrameLayout) container).addView(imageView);

            container.setAlpha(0f);
            container.animate().alpha(1f).setDuration(200).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {

        // Posting lets dismiss() be called from any thread; the teardown happens on a later
        // main-loop pass.
        new Handler(Looper.getMainLooper()).post(this::dismissQuietly);
    }

    private void autoDismiss() {
        dismiss();
    }


    public final void scheduleAutoDismiss() {
        try {
            // A duration of zero or less leaves the popup open until it is dismissed from outside.
            if (config.loaderMaxDuration > 0) {
                handler.postDelayed(this::autoDismiss, config.loaderMaxDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        try {
            if (context == null) {
                return;
            }

            // A context that is not an Activity throws a ClassCastException here, which is caught
            // below, and nothing is shown.
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            View rootView = decorView.getRootView();

            showAtLocation(rootView, Gravity.CENTER, 0, 0);

            // The timer starts after showAtLocation, so the duration counts from display, not from
            // construction.
            scheduleAutoDismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
