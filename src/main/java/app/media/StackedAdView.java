/*
 * Shows one of two prebuilt child views for a reward-gated layout: the first layout while the
 * reward is not revealed, and the second once it is. The constructor builds both views and
 * schedules a layout pass. If the reward is still hidden, it also registers with CallbackRegistry
 * so that a later reveal swaps the child.
 */
package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.insights.FlowLauncher;

import app.json.CallbackRegistry;
import app.json.ViewUtils;

import app.story2.RewardState;
import app.story2.Layout;
import app.story2.Step;

public class StackedAdView extends FrameLayout {
  public View frontView, backView;
  public double heightDp;
  public double widthDp;
  public RewardState adConfig;
  public Step adInfo;
  public FlowLauncher.ActionListener clickHandler;


  /**
   * Returns null when the root has fewer than two child layouts.
   */
  public static StackedAdView create(Context context, Layout root, Step adInfo, FlowLauncher.ActionListener clickHandler) {
    if (root.layouts.size() < 2) return null;
    return new StackedAdView(context, root, adInfo, clickHandler);
  }

  public StackedAdView(Context context, Layout root, Step adInfo, FlowLauncher.ActionListener clickHandler) {
    super(context);
    adConfig = root.rewardSettings;
    heightDp = root.height;
    widthDp = root.width;
    this.adInfo = adInfo;
    this.clickHandler = clickHandler;

    if (root.layouts.size() > 1) {
      frontView = LayoutBuilder.buildView(context, root.layouts.get(1), adInfo, clickHandler,false, false);
      backView = LayoutBuilder.buildView(context, root.layouts.get(0), adInfo, clickHandler,false, false);
    }

    refreshLayout();
    registerStateListener();
  }

  /**
   * Clears existing children and adds only the face that matches revealed, sized from the dp width
   * and height; with no rewardSettings nothing is added.
   */
  private void applyLayout() {
    if (adConfig != null) {
      removeAllViews();
      if (widthDp > 0)
        getLayoutParams().width = ViewUtils.convertDimension(widthDp);
      if (heightDp > 0)
        getLayoutParams().height = ViewUtils.convertDimension(heightDp);
      if (adConfig.revealed) {
        if (frontView != null) {
          addView(frontView, new LayoutParams(ViewUtils.convertDimension(widthDp), ViewUtils.convertDimension(heightDp)));
        }
      } else if (backView != null) {
        addView(backView, new LayoutParams(ViewUtils.convertDimension(widthDp), ViewUtils.convertDimension(heightDp)));
      }
    }
  }

  private void setFlipped(boolean flipped) {
    adConfig.revealed = flipped;
    refreshLayout();
  }


  public final void registerStateListener() {
    // Nothing is registered when there is no reward config or the reward is already revealed,
    // since the front view is then final.
    if (adConfig == null || adConfig.revealed) return;
    // The callback stores the new flag and lays the view out again, so a later false shows the
    // back view again.
    CallbackRegistry.getInstance().register(adConfig.userRewardId, this, (flipped) -> setFlipped(flipped));
  }

  public final void refreshLayout() {
    // Posting moves applyLayout onto the main thread, so a registry callback from another thread
    // can still change views, and it defers the work until after the current main-thread task.
    new Handler(Looper.getMainLooper()).post(() -> applyLayout());
  }

}
