/*
 * Shows a two-image floating panel in a non-focusable, transparent dialog window that rests at the
 * left or right side of the screen. canShow gates creation on the step having two IMAGE layouts.
 * The constructor turns dp sizes and margins into pixel offsets, and buildContent then places the
 * window and adds the content image, the handle image and an optional close button. Dragging the
 * content moves the window, and releasing it snaps it to one side through animateSnap, which ends
 * in refreshLayout. Clicking the handle toggles between fully and partly shown, and refreshLayout
 * applies either state by sliding the container and mirroring the handle.
 */
package app.media;

import app.insights.FlowLauncher;
import app.insights.ThemeRes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.story2.OnAction;
import app.story2.Layout;
import app.story2.Step;

public class SlidePanelDialog extends Dialog implements View.OnTouchListener {
  /**
   * Filled in the constructor from UiUtils.getScreenHeight and getScreenWidth respectively; the
   * code below uses screenHeight for horizontal offsets and screenWidth for vertical ones.
   */
  public int screenWidth, screenHeight;
  public int marginTop, marginRight, marginBottom, marginLeft;
  public int contentHeight;
  /**
   * Panel widths in pixels for each side: the image width, plus its own left and right margins,
   * plus the outer margin of that side.
   */
  public int leftWidth, rightWidth;
  /**
   * Window x offsets for the two snap positions, computed from the width left over beside the
   * panel.
   */
  public int leftX, rightX;
  public FrameLayout container;
  public Activity activity;
  public View handleView;
  public GestureDetector gestureDetector;
  public Layout ad;
  public Step adInfo;
  /**
   * Hidden states slide the container by its full width in refreshLayout; the partial state slides
   * it by two thirds.
   */
  public enum PanelState {
    FULLY_VISIBLE, PARTIALLY_VISIBLE, FULLY_HIDDEN, PARTIALLY_VISIBLE_HIDDEN
  }
  /**
   * Raw screen position of the previous touch event, used to turn each move into a delta.
   */
  public int lastTouchX;
  public int lastTouchY;
  public Boolean animating = false;
  public PanelState panelState = PanelState.FULLY_VISIBLE;
  /**
   * True when the panel rests at rightX; it chooses the slide direction, the gravity and the
   * handle mirroring in refreshLayout.
   */
  public boolean isRightSide = true;
  public FlowLauncher.ActionListener listener;

  /**
   * Returns null instead of a dialog when canShow rejects the step, so callers must check the
   * result.
   */
  public static SlidePanelDialog create(Activity activity, Step adInfo, FlowLauncher.ActionListener listener) {
    if (!canShow(activity, adInfo)) return null;
    return new SlidePanelDialog(activity, adInfo, listener);
  }

  /**
   * Requires a valid step with at least two layouts, both of type IMAGE, the first having a
   * non-zero width or height; the constructor and buildContent read layouts 0 and 1 and their
   * sizes without further checks.
   */
  public static boolean canShow(Activity activity, Step adInfo) {
    if (adInfo == null || activity == null || !adInfo.isValid || !adInfo.layout.valid) return false;
    if (adInfo.layout.layouts.size() < 2) return false;
    if (!adInfo.layout.layouts.get(0).layoutType.equals("IMAGE")) return false;
    if (!adInfo.layout.layouts.get(1).layoutType.equals("IMAGE")) return false;
    // Only a first image with both dimensions zero is rejected; a zero width alone still passes.
    if (adInfo.layout.layouts.get(0).width == 0 && adInfo.layout.layouts.get(0).height == 0) return false;
    return true;
  }

  public SlidePanelDialog(Activity activity, Step adInfo, FlowLauncher.ActionListener listener) {
    super(activity, ThemeRes.dialogTheme);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // FLAG_NOT_FOCUSABLE keeps key focus with the activity behind and lets touches outside this
    // small window reach it.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    this.activity = activity;
    ad = adInfo.layout;
    this.adInfo = adInfo;

    screenWidth = UiUtils.getScreenHeight();
    screenHeight = UiUtils.getScreenWidth();
    // Outer margins come in the order top, right, bottom, left and are turned from dp to pixels.
    marginTop = (int) UiUtils.dpToPxValue(adInfo.layout.margin[0]);
    marginRight = (int) UiUtils.dpToPxValue(adInfo.layout.margin[1]);
    marginBottom = (int) UiUtils.dpToPxValue(adInfo.layout.margin[2]);
    marginLeft = (int) UiUtils.dpToPxValue(adInfo.layout.margin[3]);

    int childMarginRight = (int) UiUtils.dpToPxValue(ad.layouts.get(0).margin[1]);
    int childMarginLeft = (int) UiUtils.dpToPxValue(ad.layouts.get(0).margin[3]);
    contentHeight = (int) UiUtils.dpToPxValue(ad.layouts.get(0).height);
    // Example: a 100 dp image at density 2, with child margins of 8 dp each and a left margin of
    // 10 dp, gives 200 + 20 + 16 + 16 = 252 px.
    leftWidth = (int) UiUtils.dpToPxValue(ad.layouts.get(0).width) + marginLeft + childMarginLeft + childMarginRight;
    rightWidth = (int) UiUtils.dpToPxValue(ad.layouts.get(0).width) + marginRight + childMarginLeft + childMarginRight;

    // With no window gravity the window is centred, so x is an offset from the centre; for
    // screenHeight 1080 and rightWidth 252, rightX = (1080 - 252) / 2 = 414 puts the window's
    // right edge at x 1080, and leftX mirrors this to the left.
    leftX = -(screenHeight - leftWidth) / 2;
    rightX = (screenHeight - rightWidth) / 2;

    this.listener = listener;
    // Must run after the size fields above are set, since buildContent places the window from
    // them.
    initLayout();
  }

  /**
   * Called on each frame of the snap animation to move the window to the animated x.
   */
  private void onAnimationUpdate(ValueAnimator valueAnimator) {
    int x = (int) valueAnimator.getAnimatedValue();
    setDialogX(x);
  }

  /**
   * Close-button handler: forwards the step id to the listener with no action, effect, target or
   * platform.
   */
  private void onInfoClicked(View v) {

    if (listener != null) {
      listener.onAction(adInfo.stepId, null, null, null, null, true, true);
    }
  }

  /**
   * Maps panelState and isRightSide to a container slide, a gravity for the content and the
   * handle, and a handle mirror, then animates the slide over 150 ms. In PARTIALLY_VISIBLE a 300
   * px container moves 200 px toward its screen edge, leaving a third on screen.
   */
  public void refreshLayout() {
    int horizontalGravity = Gravity.START;
    int panelGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    // The handle is drawn mirrored (scaleX -1) when fully visible on the left, or when partly
    // shown or hidden on the right, so it faces the other way in each of these cases.
    float scaleX = -1f;
    float translation = 0.0f;
    switch (panelState) {
      case PARTIALLY_VISIBLE:
        if (isRightSide) {
          translation = container.getWidth() / 1.5f;
        } else {
          translation = -1 * container.getWidth() / 1.5f;
          // On the left side the content and handle align to END, mirroring the right-side layout.
          horizontalGravity = Gravity.END;
          panelGravity = Gravity.END | Gravity.CENTER_VERTICAL;
          scaleX = 1f;
        }
        break;
      case FULLY_HIDDEN:
      case PARTIALLY_VISIBLE_HIDDEN:
        if (isRightSide) {
          translation = container.getWidth();
        } else {
          translation = -1 * container.getWidth();
          horizontalGravity = Gravity.END;
          panelGravity = Gravity.END | Gravity.CENTER_VERTICAL;
          scaleX = 1f;
        }
        break;
      case FULLY_VISIBLE:
      default:
        if (isRightSide) {
          scaleX = 1f;
        } else {
          horizontalGravity = Gravity.END;
          panelGravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        break;
    }

    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) handleView.getLayoutParams();
    handleView.setScaleX(scaleX);
    handleView.setLayoutParams(lp);

    // Child 0 is the content image added first in buildContent; without it there is nothing to
    // align or slide.
    if (container.getChildCount() == 0) {
      return;
    }

    View targetView = container.getChildAt(0);
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();
    layoutParams.gravity = horizontalGravity;

    FrameLayout.LayoutParams handleLayoutParams = (FrameLayout.LayoutParams) handleView.getLayoutParams();
    handleLayoutParams.gravity = panelGravity;

    targetView.setLayoutParams(layoutParams);
    handleView.setLayoutParams(handleLayoutParams);

    // With a single value the animator starts from the container's current translation, so a
    // toggle in mid-slide continues from where it is.
    ObjectAnimator animation = ObjectAnimator.ofFloat(container, "translationX", translation);
    animation.setDuration(150);
    animation.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Marks the slide as running until onAnimationEnd clears it.
        setAnimating(true);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        setAnimating(false);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animation.start();
  }

  // Setter for the "dialogX" property animated in animateSnap
  public void setDialogX(int x) {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.x = x;
    getWindow().setAttributes(lp);
  }

  /**
   * Chooses a side, animates the window x there over 250 ms, then lays the panel out again for
   * that side. velocityX as passed from onTouch is the absolute raw x of the release point, so
   * with screenHeight 1080 a release at x 700 (700 >= 540) snaps right and one at x 300 snaps
   * left.
   */
  public void animateSnap(int currentX, int velocityX) {
    int snapTarget;
    if (velocityX >= screenHeight / 2) {
      isRightSide = true;
      snapTarget = rightX;
    } else {
      isRightSide = false;
      snapTarget = leftX;
    }

    // The dialogX property name makes the animator call setDialogX by reflection, and the update
    // listener below also applies each value.
    ObjectAnimator animator = ObjectAnimator.ofInt(this, "dialogX", currentX, snapTarget);
    animator.addUpdateListener((animation) -> onAnimationUpdate(animation));
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Runs only after the window reaches its side, so the slide direction and mirroring use
        // the new isRightSide.
        refreshLayout();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animator.setDuration(250);
    animator.start();
  }

  /**
   * Called once from the constructor; the gesture detector must exist before the first touch
   * reaches onTouch.
   */
  public void initLayout() {
    buildContent();
    setupGestures();
  }

  private void setAnimating(Boolean animating) {
    this.animating = animating;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Every event goes to the gesture detector first, so single taps fire even when the panel is
    // fixed in place.
    gestureDetector.onTouchEvent(motionEvent);

    // A fixed panel consumes touches without moving the window.
    if (ad.floaterSettings.isFixed) {
      return true;
    }

    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = (int) motionEvent.getRawX();
        lastTouchY = (int) motionEvent.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Moves the window by the change in raw position since the last event, then stores the new
        // position as the base for the next delta.
        int deltaX = (int) motionEvent.getRawX() - lastTouchX;
        int deltaY = (int) motionEvent.getRawY() - lastTouchY;
        if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
          WindowManager.LayoutParams params = getWindow().getAttributes();
          params.x += deltaX;
          params.y += deltaY;
          getWindow().setAttributes(params);
          lastTouchX = (int) motionEvent.getRawX();
          lastTouchY = (int) motionEvent.getRawY();
        }
        break;
      case MotionEvent.ACTION_UP:
        // This is the absolute raw x of the release, which animateSnap compares against half of
        // screenHeight.
        int velocityX = Math.abs((int) motionEvent.getRawX());

        int currentX = getWindow().getAttributes().x;
        animateSnap(currentX, velocityX);
    }


    return true;
  }

  /**
   * Sizes the window to the panel and positions it on the side named by alignX and at the top or
   * bottom named by alignY. It then adds the content, the handle and an optional close button to a
   * FrameLayout, and ends with refreshLayout to apply the initial state.
   */
  public final void buildContent() {
    GradientDrawable d = new GradientDrawable();
    d.setColor(Color.TRANSPARENT);
    getWindow().setBackgroundDrawable(d);
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(lp);

    container = new FrameLayout(getContext());
    container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

    // Gravity is cleared so x and y below act as offsets from the screen centre.
    WindowManager.LayoutParams verticalLayout = getWindow().getAttributes();
    verticalLayout.gravity = Gravity.NO_GRAVITY;
    int width = rightWidth;

    // Any alignX other than START puts the panel on the right.
    if (adInfo.layout.alignX.equals("START")) {
      width = leftWidth;
      verticalLayout.x = this.leftX;
      isRightSide = false;
      getWindow().getAttributes().windowAnimations = ThemeRes.startSideAnimation;
    } else {
      verticalLayout.x = this.rightX;
      isRightSide = true;
      getWindow().getAttributes().windowAnimations = ThemeRes.endSideAnimation;
    }

    if (adInfo.layout.alignY.equals("BOTTOM")) {
      // Example: with screenWidth 1920, contentHeight 400 and marginBottom 20, y = (1920 - 400) /
      // 2 - 20 = 740, so the bottom edge sits 20 px above the screen bottom; any alignY other than
      // BOTTOM uses the mirrored top offset plus marginTop.
      verticalLayout.y = (screenWidth - contentHeight) / 2 - marginBottom;
    } else {
      verticalLayout.y = -(screenWidth - contentHeight) / 2 + marginTop;
    }

    getWindow().setAttributes(verticalLayout);
    getWindow().setLayout(width, contentHeight);

    if (ad.layouts.size() < 2) {
      return;
    }

    // The content image becomes child 0, which refreshLayout aligns and onTouch drags; if it
    // cannot be built, the method returns before setContentView.
    View adDom = LayoutBuilder.createView(getContext(), ad.layouts.get(0), adInfo, listener, false);
    if (adDom == null) return;
    adDom.setOnTouchListener(this);
    container.addView(adDom);
    // The handle is added after the content so it is drawn above it.
    handleView = LayoutBuilder.createView(getContext(), ad.layouts.get(1), adInfo, listener, false);
    container.addView(handleView);

    if (ad.floaterSettings.showCloseButton) {
      ImageView imageView = new ImageView(getContext());
      UiUtils.loadImage(ad.floaterSettings.closeButtonUrl, getContext(), imageView);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) UiUtils.dpToPxValue(ad.floaterSettings.closeButtonWidth),
              (int) UiUtils.dpToPxValue(ad.floaterSettings.closeButtonHeight));
      params.gravity = Gravity.END | Gravity.TOP;
      imageView.setLayoutParams(params);
      container.addView(imageView);
      // The close button reports an action through onInfoClicked; it does not dismiss the dialog
      // itself.
      imageView.setOnClickListener(v -> onInfoClicked(v));
    }

    setContentView(container);
    // Taps on the handle toggle the panel state.
    handleView.setOnClickListener(v -> onHandleClicked(v));
    refreshLayout();
  }

  public final void setupGestures() {
    // Single taps on the content image forward the first layout's onAction fields to the listener;
    // confirmation waits long enough to rule out a double tap.
    gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        if (ad.layouts.size() == 0) return true;
        OnAction onAction = ad.layouts.get(0).onAction;
        if (listener != null) {
          listener.onAction(adInfo.stepId, onAction.action, onAction.effect, onAction.target, onAction.platform, true, true);
        }
        return true;
      }
    });
  }

  /**
   * Toggles only between fully and partly visible; the hidden states are left unchanged.
   */
  private void onHandleClicked(View v) {
    if (panelState == PanelState.PARTIALLY_VISIBLE) {
      panelState = PanelState.FULLY_VISIBLE;
      refreshLayout();
    } else if (panelState == PanelState.FULLY_VISIBLE) {
      panelState = PanelState.PARTIALLY_VISIBLE;
      refreshLayout();
    }
  }
}
