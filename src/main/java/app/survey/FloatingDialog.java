package app.survey;

import plotline.sdk.ApiRequests;
import app.insights.IdRes;
import app.insights.InsightsManager;
import app.insights.LayoutRes;
import app.insights.ThemeRes;
import app.json.ListenerRegistry;
import app.media.UiUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A draggable window that does not take focus. Only the dialog in the static instance is tracked,
 * and the saved position in sx and sy is shared by every instance.
 */
public class FloatingDialog extends Dialog implements View.OnTouchListener {
    public FrameLayout popupView;

    public static Activity activity;
    public static float initialX, initialY;
    public static FloatingDialog instance;

    public int screenHeight, screenWidth;
    public static int popupHeight, popupWidth;
    public float x, y;
    public static float sx, sy;

    public LinearLayout consentLayout;

    public FloatingDialog(Context context) {
        // style the dialog
        super(context, ThemeRes.floatingDialog);
        // make the background transparent
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_NOT_FOCUSABLE keeps key and input-method focus on the window behind, so the
        // activity stays usable while this floats.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The context must be an Activity or this cast throws. It is stored in a static field, so
        // the newest dialog overwrites it.
        this.activity = (Activity) context;
        initialize();
    }

    /**
     * Creates the dialog.
     * If an instance already exists, it will be dismissed before creating a new one.
     *
     * @param context The context to be used for the dialog.
     * @return The new instance of the FloatingDialog.
     */
    public static FloatingDialog show(Context context) {
        // If an old instance exists, dismiss it first
        if (instance != null) {
            if (instance.isShowing()) {
                instance.dismiss();
            }
            // The old reference is dropped whether or not it was showing, so hasInstance() reports
            // only the newest dialog.
            instance = null;
        }

        // Create and return a new instance
        instance = new FloatingDialog(context);
        // This does not call Dialog.show() on the new instance.
        return instance;
    }

    /**
     * Checks if a dialog instance is currently active.
     *
     * @return true if an instance exists, false otherwise.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Initializes the dialog setup.
     */
    public final void initialize() {
        setContentView();
    }

    /**
     * Moves the dialog to a specific position.
     *
     * @param x The x-coordinate to move to.
     * @param y The y-coordinate to move to.
     */
    public void moveTo(int x, int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        getWindow().setAttributes(params);
    }

    /**
     * Resets the saved position and moves the dialog there.
     */
    public void resetPosition() {
        sx = 0;
        // Example: screenHeight 2000 and popupHeight 400 give (2000 - 400) / 2 - 250 = 550.
        sy = (screenHeight - popupHeight) / 2f - 250;
        moveTo((int) sx, (int) sy);
    }

    /**
     * Applies the saved position to the dialog.
     */
    public void applyPosition() {
        moveTo((int) sx, (int) sy);
    }

    /**
     * Provides access to views within the dialog's layout.
     *
     * @param id The R.id of the view to find.
     * @return The found view.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        // Lookups go through popupView only, so this must not run before setContentView() has
        // assigned it.
        return popupView.findViewById(id);
    }

    /**
     * Builds the content view and places the dialog.
     */
    public final void setContentView() {
        // screen size
        screenHeight = UiUtils.getRootViewHeight(activity, 0);
        screenWidth = UiUtils.getRootViewWidth(activity, 0);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Back presses and outside taps do not close the dialog. In this class only the opt-out
        // click and show() dismiss it.
        setCancelable(false);

        View xml = layoutInflater.inflate(LayoutRes.floatingDialog, null);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        popupView = new FrameLayout(getContext());
        FrameLayout.LayoutParams lytParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        popupView.setLayoutParams(lytParams);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = 0;
        getWindow().setAttributes(params);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        xml.setOnTouchListener(this);
        popupView.addView(xml);

        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(unspecified, unspecified);
        popupHeight = popupView.getMeasuredHeight();
        popupWidth = popupView.getMeasuredWidth();
        setContentView(popupView);
        // Integer halves: with screenHeight 2000 and popupHeight 400, y is 1000 - 200 = 800.
        moveTo(0, screenHeight / 2 - popupHeight / 2);

        consentLayout = xml.findViewById(IdRes.consentLayout);
        TextView optOut = xml.findViewById(IdRes.optOutText);
        optOut.setPaintFlags(optOut.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        optOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is withdrawn before listeners are notified, so they see the new state.
                // Dismissal comes last.
                ApiRequests.removePageCaptureUser();
                InsightsManager.getInstance().setConsentGiven(false);
                ListenerRegistry.getInstance().notifyListeners();

                dismiss();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            // move the view on move
            case MotionEvent.ACTION_DOWN:
                initialX = event.getRawX();
                initialY = event.getRawY();
                x = initialX;
                y = initialY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are cut to int before subtracting, so movement under one pixel
                // gives a delta of 0 and leaves the window where it is.
                int deltaX = (int) ((int) event.getRawX() - initialX);
                int deltaY = (int) ((int) event.getRawY() - initialY);
                if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.x += deltaX;
                    params.y += deltaY;
                    getWindow().setAttributes(params);
                    // The start point moves to the current pointer, so each MOVE adds only the
                    // step since the last one.
                    initialX = (int) event.getRawX();
                    initialY = (int) event.getRawY();
                    sx = params.x;
                    sy = params.y;
                }
                return true;

            case MotionEvent.ACTION_UP:
                float newX = event.getRawX();
                float newY = event.getRawY();
                // x and y are set only on DOWN, so this is the total drag distance, not the last
                // step.
                float diffX = newX - x;
                float diffY = newY - y;
                // a small movement counts as a click
                if (Math.abs(diffX) < 10 && Math.abs(diffY) < 10) {
                    return popupView.performClick();
                }
                return true;
        }
        // Other actions, such as CANCEL, go to the dialog's own touch handling.
        return super.onTouchEvent(event);
    }

}
