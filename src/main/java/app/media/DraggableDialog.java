/*
 * A floating dialog that takes no key focus shows a step's themed content as a small draggable
 * window and can toggle it to fill the screen. The constructor first reads size, icon style and
 * margins from the step's layout tree through findVideoConfig. It then builds the content through
 * LayoutBuilder, adds the icons and applies the compact layout. Touches reaching the decor view go
 * to onTouch, which drags the compact window and feeds a GestureDetector whose tap and fling call
 * animateToggle. animateToggle animates window size and position, flips expanded at once, and when
 * the animation ends applies applyFullLayout or applyCompactLayout for the new state.
 */
package app.media;

import app.insights.FlowLauncher;
import app.insights.ThemeRes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.json.StyleConfig;

import app.story2.Layout;
import app.story2.OnAction;
import app.story2.PipVideoConfig;
import app.story2.Step;

public class DraggableDialog extends Dialog implements View.OnTouchListener {
    public Step message;
    public FrameLayout container;
    public View content;
    public FlowLauncher.ActionListener listener;
    /**
     * Last raw touch position of a drag, in screen pixels; zeroed on a press while expanded.
     */
    public int dragX;
    public int dragY;
    /**
     * True while full screen; animateToggle flips it right after starting its animation, not when
     * the animation ends.
     */
    public Boolean expanded = false;
    /**
     * Icon sizes and URLs; the default object is kept unless findVideoConfig finds a VIDEO layout
     * with a pip ratio.
     */
    public PipVideoConfig style = new PipVideoConfig();
    public GradientDrawable background;
    public ImageView closeButton;
    public ImageView minimizeButton;
    public ImageView expandButton;
    public int minIconSize;
    public int maxIconSize;
    public int iconMargin;
    /**
     * Cleared in the constructor when the first child layout carries a click action with both
     * action and effect.
     */
    public boolean showControls = true;
    /**
     * Click action of the step's first child layout; stays null when the layout has no children.
     */
    public OnAction clickAction = null;
    public VideoOverlayView stateButton;
    public GestureDetector gestureDetector;
    /**
     * Filled from UiUtils in the constructor before findVideoConfig, which derives topMargin from
     * both values.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Margins in pixels, used only as window offsets in applyCompactLayout.
     */
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public int marginLeft;
    /**
     * Corner radius in dp taken from the step's styles; applied to the window background while
     * compact.
     */
    public int cornerRadius;

    public DraggableDialog(Activity context, FlowLauncher.ActionListener listener, Step message) {
        super(context, ThemeRes.DIALOG_THEME);
        // The dialog window does not take key input focus away from the activity behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        this.listener = listener;
        this.message = message;

        // Both values must be set before findVideoConfig runs below.
        screenWidth = UiUtils.getScreenHeight();
        screenHeight = UiUtils.getScreenWidth();

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Assigns clickAction from the first child as a side effect; when that action has both
        // action and effect, the close and expand icons are left out and a tap on the compact
        // window fires the action instead.
        if (message.layout.layouts.size() > 0 && !(clickAction = message.layout.layouts.get(0).onAction).action.isEmpty() && !clickAction.effect.isEmpty())
            showControls = false;

        // The radius moves from the step's styles to the window background, which
        // applyCompactLayout rounds and applyFullLayout squares.
        cornerRadius = message.layout.styles.borderRadius;
        message.layout.styles.borderRadius = 0;
        // Store margins for the compact layout
        marginTop = (int) UiUtils.dpToPxValue(message.layout.margin[0]);
        marginRight = (int) UiUtils.dpToPxValue(message.layout.margin[1]);
        marginBottom = (int) UiUtils.dpToPxValue(message.layout.margin[2]);
        marginLeft = (int) UiUtils.dpToPxValue(message.layout.margin[3]);

        // Cleared on the step's layout before the content view is built from that same step; the
        // stored pixel values are applied instead as window offsets.
        message.layout.margin[0] = 0; // top
        message.layout.margin[1] = 0; // right
        message.layout.margin[2] = 0; // bottom
        message.layout.margin[3] = 0; // left

        // Cancel, also on the back key, reports the step to the listener.
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onAction(message.stepId, null, null, null, null, false, true);
            }
        });

        // Sets dialogWidth, dialogHeight, topMargin and style, so it must run before the icon
        // sizes below are read from style.
        findVideoConfig(message.layout);

        container = new FrameLayout(context);
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);

        // Initial window size; dialogWidth and dialogHeight stay 300 pixels unless a VIDEO layout
        // with a pip ratio was found.
        getWindow().setLayout((int) dialogWidth, (int) dialogHeight);
        background = new GradientDrawable();
        background.setColor(android.graphics.Color.TRANSPARENT);
        // Sizes converted from dp to pixels; compact mode uses minIconSize, and full screen grows
        // the minimize icon to maxIconSize.
        minIconSize = (int) UiUtils.dpToPxValue(style.minPipIconSize);
        maxIconSize = (int) UiUtils.dpToPxValue(style.maxPipIconSize);
        iconMargin = (int) UiUtils.dpToPxValue(style.pipIconMargin);

        closeButton = UiUtils.createImageView(context, style.expandUrl, minIconSize, Gravity.TOP | Gravity.RIGHT, iconMargin, iconMargin, 0, 0);
        // Placed lower by topMargin, the value derived in findVideoConfig.
        expandButton = UiUtils.createImageView(context, style.minimizeUrl, maxIconSize, Gravity.TOP | Gravity.RIGHT, iconMargin + topMargin, iconMargin, 0, 0);
        minimizeButton = UiUtils.createImageView(context, style.closeButtonUrl, minIconSize, Gravity.TOP | Gravity.LEFT, iconMargin, 0, 0, iconMargin);

        content = LayoutBuilder.createThemedView(context, message, listener);
        stateButton = LayoutBuilder.findVideoLayout(content);
        // Without content nothing is added, setContentView is never called and the gesture
        // detector stays null.
        if (content == null) {
            return;
        }

        container.addView(content);

        // Close and expand icons are added only when controls show; the minimize icon is added
        // regardless of showControls.
        if (closeButton != null && showControls) {
            container.addView(closeButton);
            closeButton.setOnClickListener(this::onCloseClicked);
        }

        if (expandButton != null && showControls) {
            container.addView(expandButton);
            expandButton.setOnClickListener(this::onExpandClicked);
        }

        if (minimizeButton != null) {
            container.addView(minimizeButton);
            // Reports the step like cancel does, but with the sixth argument true instead of
            // false.
            minimizeButton.setOnClickListener((view) -> {
                listener.onAction(message.stepId, null, null, null, null, true, true);
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().setElevation(10);
        }

        setContentView(container);
        // Needs content's layout params, which exist once content has been added to the container
        // above.
        applyCompactLayout();

        // Window animation follows the horizontal alignment; any alignX other than START uses
        // ANIM_END.
        if (message.layout.alignX.equals("START"))
            getWindow().getAttributes().windowAnimations = ThemeRes.ANIM_START;
        else
            getWindow().getAttributes().windowAnimations = ThemeRes.ANIM_END;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling only collapses an expanded window; it never expands a compact one.
                if (isExpanded(DraggableDialog.this)) toggle(DraggableDialog.this);
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // On a compact window a tap expands it when controls show, otherwise it fires the
                // click action if there is one; taps while expanded do nothing here.
                if (!isExpanded(DraggableDialog.this) && isShowControls(DraggableDialog.this))
                    toggle(DraggableDialog.this);
                else if (!isExpanded(DraggableDialog.this) && getClickAction(DraggableDialog.this) != null)
                    listener.onAction(message.stepId, getClickAction(DraggableDialog.this).action, getClickAction(DraggableDialog.this).effect, getClickAction(DraggableDialog.this).target, getClickAction(DraggableDialog.this).platform, true, false);

                return true;
            }
        });
    }

    /**
     * Returns null when the layout tree holds a VIDEO layout with controls shown, so callers must
     * check for null.
     */
    public static DraggableDialog create(Activity context, FlowLauncher.ActionListener listener, Step message) {
        if (hasVideo(message.layout))
            return null;
        return new DraggableDialog(context, listener, message);
    }

    public static Boolean isExpanded(DraggableDialog draggableDialog) {
        return draggableDialog.expanded;
    }

    /**
     * Depth-first over the layout tree; true at the first VIDEO layout whose
     * videoSettings.showControls is set.
     */
    public static Boolean hasVideo(Layout layout) {
        if (layout.layoutType.equals("VIDEO")) {
            if (layout.videoSettings.showControls)
                return true;
        }

        for (Layout child : layout.layouts) {
            if (hasVideo(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-frame callback of animateToggle's width animator; the height, x and y handlers below
     * push their values the same way.
     */
    private void onWidthAnimation(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        setWidth(value);
    }

    /**
     * Close and expand icons run the same toggle; the direction depends only on expanded.
     */
    private void onCloseClicked(View view) {
        animateToggle();
    }

    private void onHeightAnimation(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        setHeight(value);
    }

    private void onExpandClicked(View view) {
        animateToggle();
    }

    public static boolean isShowControls(DraggableDialog draggableDialog) {
        return draggableDialog.showControls;
    }

    private void onXAnimation(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        setWindowX(value);
    }

    public static void toggle(DraggableDialog draggableDialog) {
        draggableDialog.animateToggle();
    }

    public static OnAction getClickAction(DraggableDialog draggableDialog) {
        return draggableDialog.clickAction;
    }

    /**
     * Invalidates and requests layout on both views after a layout switch so the new sizes take
     * effect.
     */
    public final void refreshViews() {
        content.invalidate();
        container.invalidate();
        content.requestLayout();
        container.requestLayout();
    }

    public void setWindowY(int windowY) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.y = windowY;
        getWindow().setAttributes(params);
    }

    /**
     * Sets the window to the stored screen extents at offsets 0 with square corners, on black or
     * on the step's bgColor.
     */
    public final void applyFullLayout() {
        getWindow().setLayout(screenHeight, screenWidth); // Full screen
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.NO_GRAVITY;
        getWindow().setAttributes(params);

        background.setCornerRadius(0.0f);
        background.setColor(android.graphics.Color.BLACK);
        // A bgColor that is not a hex colour, or that has zero alpha, keeps the black set above.
        if (StyleConfig.isHexColor(message.layout.styles.bgColor) && StyleConfig.getAlphaFromHex(message.layout.styles.bgColor) != 0)
            background.setColor((int) Color.parseColor(message.layout.styles.bgColor));
        getWindow().setBackgroundDrawable(background);

        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        contentParams.width = screenHeight;
        contentParams.height = screenWidth;

        // Full screen hides close and shows expand, which then collapses; minimize grows to
        // maxIconSize and moves down by topMargin.
        if (closeButton != null && showControls) {
            closeButton.setVisibility(View.GONE);
        }

        if (expandButton != null && showControls) {
            expandButton.setVisibility(View.VISIBLE);
        }

        if (minimizeButton != null) {
            UiUtils.setSquareLayout(minimizeButton, maxIconSize, iconMargin + topMargin, 0, 0, iconMargin);
        }

        content.setLayoutParams(contentParams);

        // On the toggle path expanded is already true here, so the state button receives the
        // full-screen state.
        if (stateButton != null)
            stateButton.setState(expanded);
    }

    public void setHeight(int effinalBoundsHeight) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = effinalBoundsHeight;
        getWindow().setAttributes(params);

        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        contentParams.width = effinalBoundsHeight;
        contentParams.height = effinalBoundsHeight;
        content.setLayoutParams(contentParams);
    }

    @Override
    public void onBackPressed() {
        // super cancels the dialog, and the cancel listener reports the step once.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches that reach the decor view go to onTouch for dragging and gesture detection.
        getWindow().getDecorView().setOnTouchListener(this);
        // Touches outside the dialog window pass on to the windows behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up also clicks the state button's unmute control; the key still reaches super for
        // its normal handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if ((stateButton != null) && (stateButton.unmuteButton != null)) {
                stateButton.unmuteButton.callOnClick();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without content the constructor made no gesture detector; dragging still works.
        if (gestureDetector != null) gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            // Press feedback: a compact window scales to 1.05 until ACTION_UP restores it to 1.
            case MotionEvent.ACTION_DOWN:
                if (!expanded) {
                    scale = 1.05f;
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }
                dragX = (int) event.getRawX();
                dragY = (int) event.getRawY();
                // A compact press also resets the window to dialogWidth by dialogHeight; while
                // expanded the origin is zeroed and moves are ignored.
                if (!expanded) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.width = (int) dialogWidth;
                    params.height = (int) dialogHeight;
                    getWindow().setAttributes(params);
                } else {
                    dragX = 0;
                    dragY = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!expanded) {
                    scale = 1f;
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!expanded) {
                    // The window moves by the change since the last event, e.g. raw (500,800) then
                    // (520,790) adds 20 to x and -10 to y; the origin then advances so no delta is
                    // counted twice.
                    int deltaX = (int) event.getRawX() - dragX;
                    int deltaY = (int) event.getRawY() - dragY;
                    if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.x += deltaX;
                        params.y += deltaY;
                        getWindow().setAttributes(params);
                    }
                    dragX = (int) event.getRawX();
                    dragY = (int) event.getRawY();
                }
                break;
        }
        // Returns true on every path, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Returns the window to dialogWidth by dialogHeight, rounded and transparent, placed by alignX
     * and alignY with the stored margins.
     */
    public final void applyCompactLayout() {
        getWindow().setLayout((int) dialogWidth, (int) dialogHeight);

        background.setCornerRadius(UiUtils.dpToPxValue(cornerRadius));
        background.setColor(android.graphics.Color.TRANSPARENT);

        getWindow().setBackgroundDrawable(background);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.gravity = Gravity.NO_GRAVITY;
        // With screenHeight 1080 and dialogWidth 320, START gives x = -380 + marginLeft, and any
        // other alignX gives x = 380 - marginRight.
        if (message.layout.alignX.equals("START"))
            params.x = (int) (-((float) screenHeight - dialogWidth) / 2) + marginLeft;
        else
            params.x = (int) (((float) screenHeight - dialogWidth) / 2) - marginRight;
        // BOTTOM gives y = (screenWidth - dialogHeight)/2 - marginBottom, e.g. 2400 and 180 give
        // 1110 - marginBottom; any other alignY uses the negated half plus marginTop.
        if (message.layout.alignY.equals("BOTTOM"))
            params.y = (int) (((float) screenWidth - dialogHeight) / 2) - marginBottom;
        else
            params.y = (int) (-((float) screenWidth - dialogHeight) / 2) + marginTop;

        getWindow().setAttributes(params);

        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        contentParams.width = (int) dialogWidth;
        contentParams.height = (int) dialogHeight;
        content.setLayoutParams(contentParams);

        // Compact mode shows close and hides expand; minimize shrinks back to minIconSize at
        // iconMargin.
        if (closeButton != null && showControls) {
            closeButton.setVisibility(View.VISIBLE);
        }

        if (expandButton != null && showControls) {
            expandButton.setVisibility(View.GONE);
        }

        if (minimizeButton != null) {
            UiUtils.setSquareLayout(minimizeButton, minIconSize, iconMargin, 0, 0, iconMargin);
        }

        if (stateButton != null)
            stateButton.setState(expanded);
    }

    /**
     * Field initializers run before the constructor body although they sit here, so
     * findVideoConfig's values are not overwritten; 300 pixels is the size when no pip ratio is
     * found.
     */
    public float dialogWidth = 300;
    public float dialogHeight = 300;
    /**
     * Set by findVideoConfig; pushes the expand icon down, and the minimize icon in full screen.
     */
    public int topMargin = 0;
    /**
     * Current press scale of the touched view.
     */
    public float scale = 1f;

    public void setWidth(int effinalBoundsWidth) {
        WindowManager.LayoutParams dialogLayoutParams = getWindow().getAttributes();
        dialogLayoutParams.width = effinalBoundsWidth;
        getWindow().setAttributes(dialogLayoutParams);

        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.width = layoutParams.height;
        layoutParams.height = effinalBoundsWidth;
        content.setLayoutParams(layoutParams);
    }

    /**
     * Depth-first over the layout tree; each VIDEO layout with non-zero pipX and pipY sets size,
     * topMargin and style, and since the loop continues after a match, the last such layout in
     * traversal order wins. A matching layout's own children are not searched.
     */
    public final void findVideoConfig(Layout message) {
        if (message == null)
            return;

        int pref_width = (int) UiUtils.dpToPxValue(message.videoSettings.pipWidth);
        if (message.layoutType.equals("VIDEO") && message.videoSettings.pipY != 0 && message.videoSettings.pipX != 0) {
            dialogWidth = pref_width;
            // Integer arithmetic: pipWidth 160 dp at density 2 is 320 px, and pipX 16 with pipY 9
            // gives dialogHeight 320*9/16 = 180.
            dialogHeight = pref_width * message.videoSettings.pipY / message.videoSettings.pipX;

            // The ratio applied across screenHeight, e.g. 1080*9/16 = 607; topMargin halves what
            // remains of screenWidth, (2400-607)/2 = 896.
            int Y = message.videoSettings.pipY * screenHeight / message.videoSettings.pipX;
            topMargin = (screenWidth - Y) / 2;

            style = message.videoSettings;
            return;
        }

        for (Layout child : message.layouts) {
            findVideoConfig(child);
        }
    }

    public final void animateToggle() {
        WindowManager.LayoutParams dialogLayoutParams = getWindow().getAttributes();

        // Starts from the window's current size and position, so a dragged window animates from
        // where it sits.
        int initialBoundsWidth = dialogLayoutParams.width;
        int initialBoundsHeight = dialogLayoutParams.height;
        int initialX = dialogLayoutParams.x;
        int initialY = dialogLayoutParams.y;

        // Expanding targets the full extents at offsets 0; collapsing targets dialog size at the
        // start-bottom with a fixed 40 px inset, which the end listener replaces with
        // applyCompactLayout's margin-based position.
        int finalWidth = expanded ? (int) dialogWidth : screenHeight;
        int finalHeight = expanded ? (int) dialogHeight : screenWidth;
        int finalX = expanded ? (int) (-((float) screenHeight - dialogWidth) / 2) + 40 : 0;
        int finalY = expanded ? (int) (((float) screenWidth - dialogHeight) / 2) - 40 : 0;

        // Each update listener pushes its value into the window through setWidth, setHeight,
        // setWindowX or setWindowY.
        ObjectAnimator intWidthAnimator = ObjectAnimator.ofInt(this, "dialogWidth", initialBoundsWidth, finalWidth);
        intWidthAnimator.addUpdateListener(this::onWidthAnimation);
        ObjectAnimator intHeightAnimator = ObjectAnimator.ofInt(this, "dialogHeight", initialBoundsHeight, finalHeight);
        intHeightAnimator.addUpdateListener(this::onHeightAnimation);
        ObjectAnimator intXAnimator = ObjectAnimator.ofInt(this, "dialogX", initialX, finalX);
        intXAnimator.addUpdateListener(this::onXAnimation);
        ObjectAnimator intYAnimator = ObjectAnimator.ofInt(this, "dialogY", initialY, finalY);
        intYAnimator.addUpdateListener(this::onYAnimation);

        AnimatorSet set = new AnimatorSet();
        // All four animators run together over 50 ms.
        set.setDuration(50);
        set.playTogether(intWidthAnimator, intHeightAnimator, intXAnimator, intYAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs after start has returned and expanded has flipped, so the layout for the
                // new state is chosen.
                if (isExpanded(DraggableDialog.this))
                    applyFullLayoutFromExpand(DraggableDialog.this);
                else
                    applyCompactLayoutFromExpand(DraggableDialog.this);
                refreshFromExpand(DraggableDialog.this);
            }
        });
        set.start();

        // Flipped immediately, so a second toggle within the 50 ms reads the in-flight window
        // values and heads back the other way.
        expanded = !expanded; // Toggle the state
    }

    public static void refreshFromExpand(DraggableDialog draggableDialog) {
        draggableDialog.refreshViews();
    }

    public static void applyFullLayoutFromExpand(DraggableDialog draggableDialog) {
        draggableDialog.applyFullLayout();
    }

    public static void applyCompactLayoutFromExpand(DraggableDialog draggableDialog) {
        draggableDialog.applyCompactLayout();
    }

    public void setWindowX(int windowX) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = windowX;
        getWindow().setAttributes(params);
    }

    private void onYAnimation(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        setWindowY(value);
    }
}
