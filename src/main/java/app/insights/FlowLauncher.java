/*
 * Turns a flow step into something on screen and handles what the user does with it. showCampaign
 * waits for the step's delay and asset download, then startDisplay either locates the step's
 * element (through ElementFinder or an inline RectCallback) or goes straight to showByType. Each
 * route hands a Displayable, or null, to a DisplayHandler; DisplayCallback posts display() to the
 * main looper and may schedule an auto-dismiss timeout. User and timed actions come back through
 * one ActionListener built in startDisplay, which carries out the step's effect, ends or skips
 * through FlowCallback and reports a click event. The singleton holds the state these share: the
 * current step, the current Displayable, the timeout task and the last target rectangle; the other
 * static methods find views inside fragments and run a floating debug panel that captures
 * screenshots.
 */
package app.insights;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.fragment.NavHostFragment;

import app.badge.BadgePopup;
import app.bottomsheet.BottomSheetPopup;
import app.coachmark.Coachmark;
import app.coachmark.CoachmarkData;
import app.executor2.DelayedRunnable;
import app.executor2.ScreenshotTask;
import app.executor2.TaskExecutor;
import app.fullpage.FullPageDialog;
import app.json.CallbackRegistry;
import app.json.DebugLog;
import app.json.ListenerRegistry;
import app.json.MediaDownloader;
import app.json.ViewUtils;
import app.media.AudioPlayer;
import app.media.DraggableDialog;
import app.media.JsonCallback;
import app.media.RectCallback;
import app.media.SlidePanelDialog;
import app.media.UiUtils;
import app.media.VibratorHelper;
import app.media.ViewHelper;
import app.modal.ModalDialog;
import app.story2.Campaign;
import app.story2.ElementSelector;
import app.story2.Flow;
import app.story2.RectPair;
import app.story2.Step;
import app.survey.FloatingDialog;
import app.survey.ImageOverlayPopup;
import app.tooltip.SpotlightTooltipDialog;
import plotline.sdk.ApiRequests;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import so.plotline.insights.FlowViews.FullPageDialog.FlowActivity;

/**
 * Instance state is reached through getInstance() from static code, so each field below acts as
 * process-wide state for the step being shown.
 */
public class FlowLauncher {
    /**
     * Set by DisplayCallback.onReady just before display is posted. The action listener dismisses
     * it on a confirmed dismiss, the timeout calls its onAction, and DisplayRunnable resets it to
     * null when display() throws.
     */
    public Displayable currentDisplay = null;
    /**
     * Auto-dismiss job scheduled by DisplayCallback when the step has a positive dismissAfter.
     * Every action cancels it first, so a user's choice is not followed by a second, timed action.
     */
    public DelayedRunnable timeoutTask = null;
    /**
     * Step most recently passed to startDisplay. getCurrentCampaignId reads its stepId, and the
     * action listener ignores actions whose stepId differs.
     */
    public Step currentCampaign = null;
    /**
     * Target bounds of the last anchored step. ElementFinder writes it once the rect has passed
     * its checks, and showCampaign clears it before each new step.
     */
    public RectF targetRect = null;
    public float offsetX = 0;
    public float offsetY = 0;
    /**
     * Created lazily by getInstance on first use.
     */
    public static FlowLauncher instance;

    /**
     * Receives every user or timed action for a step. eventType names the effect and is null for
     * an action that only sets flags. contentId and contentText carry its target and platform.
     * isConfirmDismiss asks for the current display to close, and either flag stops sound and
     * vibration.
     */
    public interface ActionListener {
        void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss);
    }

    /**
     * Outcome hooks for the caller of showCampaign. onDone fires after a successful display,
     * onFinish when the step ends or its target is off screen, and onSkip passes the skip target
     * as the reason.
     */
    public interface FlowCallback {
        void onFinish(String stepId);
        void onSkip(String stepId, String reason);
        void onDone(String stepId);
    }

    /**
     * Anchored-step route. It receives the element's rect pair from the element checker and builds
     * a coachmark, badge or spotlight/tooltip dialog around it. The result is reported through
     * displayHandler.onReady, with null when nothing can be shown.
     */
    public static class ElementFinder implements RectCallback {
        private final DisplayHandler displayHandler;
        private final AudioPlayer audioPlayer;
        private final VibratorHelper vibratorHelper;
        private final Step step;
        private final Activity activity;
        private final FlowCallback flowCallback;
        private final ActionListener actionListener;

        public ElementFinder(DisplayHandler displayHandler, AudioPlayer audioPlayer, VibratorHelper vibratorHelper,
                      Step step, Activity activity, FlowCallback flowCallback, ActionListener actionListener) {
            this.displayHandler = displayHandler;
            this.audioPlayer = audioPlayer;
            this.vibratorHelper = vibratorHelper;
            this.step = step;
            this.activity = activity;
            this.flowCallback = flowCallback;
            this.actionListener = actionListener;
        }

        /**
         * Checks run in order: a null pair, then an off-screen target (which also ends the step
         * through onFinish), then null rects. Each failure sends onReady(null), so DisplayCallback
         * clears forceShow.
         */
        @Override
        public void onRect(RectPair rectPair) {
            if (rectPair != null) {
                // Both rectangles come from the same computeRect call with the step's layout
                // offsets, so the dialogs receive equal element and target bounds.
                RectF targetRect = rectPair.computeRect(step.layout.offsetX, step.layout.offsetY);
                RectF elementRect = rectPair.computeRect(step.layout.offsetX, step.layout.offsetY);

                // The step's marginFilter is passed to the visibility test. A target judged off
                // screen finishes the step at once.
                boolean isVisible = UiUtils.isRectVisible(activity, targetRect, step.marginFilter);
                if (!isVisible) {
                    if (flowCallback != null) flowCallback.onFinish(step.stepId);
                    displayHandler.onReady(null, audioPlayer, vibratorHelper);
                    return;
                }

                if (elementRect == null || targetRect == null) {
                    displayHandler.onReady(null, audioPlayer, vibratorHelper);
                    return;
                }

                // Stored only after the rect has passed the visibility and null checks.
                getInstance().targetRect = targetRect;

                switch (step.stepType) {
                    case "COACHMARK":
                        // Element bounds are truncated to whole pixels, e.g. a left edge of 10.7
                        // becomes 10. The target radius is half the target width converted from px
                        // to dp: a 200 px wide target gives 100 px before conversion.
                        CoachmarkData coachmarkData = CoachmarkData.forBounds(new Rect((int) elementRect.left, (int) elementRect.top, (int) elementRect.right, (int)elementRect.bottom),
                                "", "").targetRadius((int) UiUtils.pxToDp((targetRect.right - targetRect.left)/2)).withStep(step, activity).withListener(actionListener);
                        // The coachmark covers the whole window because it is added to the decor
                        // view with MATCH_PARENT in both directions.
                        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        ViewGroup originalContent = decorView.findViewById(android.R.id.content);
                        Coachmark coachmark = new Coachmark(activity, decorView, originalContent, coachmarkData, new CoachmarkListener(this));
                        // display() only attaches the prebuilt coachmark view, so the posted
                        // main-thread work stays small. onAction forwards to the shared action
                        // listener.
                        Displayable coachDisplayable = new Displayable() {
                            @Override
                            public void display() {
                                decorView.addView(coachmark, layoutParams);
                            }

                            @Override
                            public boolean isShowing() {
                                return coachmark != null && coachmark.isVisible();
                            }

                            @Override
                            public void dismiss() {
                                coachmark.dismiss(true);
                            }

                            @Override
                            public void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss) {
                                if (actionListener != null) {
                                    actionListener.onAction(stepId, targetId, eventType, contentId, contentText, isConfirmDismiss, isAutoDismiss);
                                }
                            }
                        };
                        displayHandler.onReady(coachDisplayable, audioPlayer, vibratorHelper);
                        break;
                    case "BADGE":
                        // A badge needs the live View, not just its rect, so the element is looked
                        // up a second time through the element checker. The result may be null and
                        // is passed on as is.
                        View anchorView = ViewHelper.getInstance().getElementChecker().getElementView(activity, step.clientFragmentId,
                                step.clientElementId, step.elementSelector);
                        BadgePopup badgePopup = new BadgePopup(activity, anchorView, step, actionListener);
                        displayHandler.onReady(badgePopup, audioPlayer, vibratorHelper);
                        break;
                    case "BANNER":
                    case "SPOTLIGHT":
                    case "TOOLTIP":
                        // BANNER, SPOTLIGHT and TOOLTIP share one dialog type, built from the step
                        // and both rectangles.
                        SpotlightTooltipDialog tooltipDialog = new SpotlightTooltipDialog.Builder(activity)
                                .setStep(step).setElementRect(elementRect).setTargetRect(targetRect)
                                .setActionListener(actionListener).build();
                        // A sticky step without a backdrop also gets the live view as its anchor
                        // when the lookup finds one. Otherwise the dialog relies on the rectangles
                        // alone.
                        if (step.isSticky && !step.showBackdrop) {
                            View stickyView = ViewHelper.getInstance().getElementChecker().getElementView(activity, step.clientFragmentId, step.clientElementId, step.elementSelector);
                            if (stickyView != null) { tooltipDialog.setAnchorView(stickyView); }
                        }
                        displayHandler.onReady(tooltipDialog, audioPlayer, vibratorHelper);
                        break;
                }
            } else {
                displayHandler.onReady(null, audioPlayer, vibratorHelper);
            }
        }

        /**
         * Maps coachmark events onto the action listener. Target click and cancel both report with
         * only isAutoDismiss set and no eventType. startDisplay's listener therefore falls back to
         * the layout's onAction defaults, stops sound and vibration, and sends no click event. A
         * dismissal only runs the base behaviour.
         */
        public class CoachmarkListener extends Coachmark.Listener {

            public CoachmarkListener(ElementFinder outer) {}

            @Override
            public void onTargetClick(Coachmark coachmark){
                // The base class handles the click before the action is reported.
                super.onTargetClick(coachmark);
                if (actionListener != null) {
                    actionListener.onAction(step.stepId, null, null, null, null, false, true);
                }
            }

            @Override
            public void onTargetDismissed(Coachmark coachmark, boolean confirmed){
                super.onTargetDismissed(coachmark, confirmed);
            }

            @Override
            public void onTargetCancel(Coachmark coachmark){
                super.onTargetCancel(coachmark);
                if (actionListener != null) {
                    actionListener.onAction(step.stepId, null, null, null, null, false, true);
                }
            }
        }
    }

    /**
     * display is called once on the main thread. isShowing and dismiss may be called later from
     * action and timeout paths.
     */
    public interface Displayable {
        /**
         * Each anonymous implementation in this class forwards onAction to the action listener
         * unchanged. That is how the timeout in DisplayCallback reaches the same handling as a
         * user action.
         */
        void display();
        boolean isShowing();
        void dismiss();
        void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss);
    }

    /**
     * Receives the ready Displayable, or null when the step cannot be shown, with the sound and
     * vibration helpers to start once it appears. showByType passes null helpers together with a
     * null displayable, and DisplayCallback returns before touching them on that path.
     */
    public interface DisplayHandler {
        void onReady(Displayable displayable, AudioPlayer audioPlayer, VibratorHelper vibratorHelper);
    }

    /**
     * Creates the instance on first call. Every static method reaches the shared state through it.
     */
    public static FlowLauncher getInstance() {
        if (instance == null) instance = new FlowLauncher();
        return instance;
    }

    /**
     * Re-shows the debug panel; the window focus listener calls this on each focus change.
     */
    public static void showPanel(Activity activity) {
        showDebugPanel(activity);
    }

    public interface StringCallback {
        void onText(String text);
    }

    /**
     * Looks up a step's target view. With a non-empty fragmentId on the NATIVE platform, it
     * searches visible fragments whose simple class name equals fragmentId, then the fragment from
     * ViewHelper.findNativeFragment. Otherwise it searches the whole content view. It returns null
     * for a null activity or when nothing matches.
     */
    public static View findElement(Activity activity, String fragmentId, String elementId, ElementSelector selector) {
        DebugLog.log("Finding Element Id: " + elementId + "with FragmentId: " + fragmentId + "in function getElementInActivity");

        if(activity == null) return null;

        View elementView;
        boolean nativeFragmentChecked = false;

        // fragmentId is compared before the platform, so it must be non-null. An empty string
        // selects the content-view search.
        boolean isNativeReactNative = (!fragmentId.equals("") && InsightsManager.getInstance().getPlatformType().equals("NATIVE"));
        if(isNativeReactNative) {
            elementView = null;
            try {
                List<Fragment> activeFragmentsList = ViewUtils.getAllFragments();
                for (Fragment fragment : activeFragmentsList) {
                    // A NavHostFragment is swapped for its primary navigation child before the
                    // name test. The host itself is kept only when the step targets it by the name
                    // NavHostFragment.
                    if(fragment instanceof NavHostFragment && !fragmentId.equals("NavHostFragment")) {
                        fragment = fragment.getChildFragmentManager().getPrimaryNavigationFragment();
                    }
                    // Only a visible fragment with a matching simple class name is searched. The
                    // loop stops at the first fragment that yields a view.
                    if(fragment != null && fragment.getClass().getSimpleName().equals(fragmentId) && fragment.isVisible()) {
                        if(fragment.getView() != null) {
                            elementView = ViewUtils.findViewForSelector(activity, fragment.getView(), elementId, selector);
                        }
                        if(null!=elementView){
                            DebugLog.log("Found element in fragment: " + fragmentId);
                            break;
                        }
                    }
                }
                // Fallback when no listed fragment matched. A hit here sets nativeFragmentChecked,
                // which exempts the view from the overlap test below.
                if (elementView == null) {
                    Fragment currentFragment = ViewHelper.findNativeFragment();
                    if (currentFragment != null && currentFragment.getClass().getSimpleName().equals(fragmentId)) {
                        elementView = ViewUtils.findViewForSelector(activity, currentFragment.getView(), elementId, selector);
                        nativeFragmentChecked = true;
                    }
                }
            } catch (Exception e) {
                // A failure during the fragment search is logged, and the view found so far,
                // possibly null, is still used.
                e.printStackTrace();
            }
        } else {
            elementView = ViewUtils.findViewForSelector(activity, activity.findViewById(android.R.id.content), elementId, selector);
        }

        // When widgets are enabled, a view covered by another visible fragment counts as not
        // found: a match lying under an overlapping fragment returns null. Views from the
        // native-fragment fallback skip this test.
        if(elementView != null && !nativeFragmentChecked && InsightsManager.getInstance().getWidgetEnabled()
                && ViewUtils.hasOverlappingFragment(elementView, fragmentId, ViewUtils.getVisibleFragments())) {
            return null;
        }

        return elementView;
    }

    /**
     * Returns the current step's id, or an empty string when there is none. Callers can therefore
     * call equals on the result without a null check.
     */
    public static String getCurrentCampaignId() {
        String currentCampaignId = null;
        Step currentcampaign = FlowLauncher.getInstance().currentCampaign;
        if(currentcampaign != null) {
            currentCampaignId = currentcampaign.stepId;
        }

        if (currentCampaignId != null) {
            return currentCampaignId;
        } else {
            return "";
        }
    }

    /**
     * One window-focus listener at a time, kept with the view it is registered on so the old one
     * can be removed before a new one is added.
     */
    public static ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    private static View focusView;

    /**
     * Shows the debug panel and keeps it shown across focus changes, but only after consent. The
     * panel is shown directly only while no listener exists; later calls rely on the listener.
     * Below API 18 no listener is registered, because the focus-change observer does not exist
     * there.
     */
    public static void startFocusListener(Activity activity) {
        if (!InsightsManager.getInstance().getConsentGiven()) {
            return;
        }

        // Listeners are notified on every call that passes the consent check, even when the panel
        // is already up.
        ListenerRegistry.getInstance().notifyListeners();

        if (focusListener == null) showDebugPanel(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Removing the previous listener first keeps a single registration when this runs
            // again, e.g. for a new activity.
            if (focusListener != null && focusView != null) {
                focusView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
            }
            // Fires on both gaining and losing focus. Consent is rechecked each time because
            // setConsentGiven can change it after registration.
            focusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (!InsightsManager.getInstance().getConsentGiven()) {
                        return;
                    }

                    showPanel(activity);
                }
            };

            // Registered on the content view of the activity passed in, which the listener also
            // captures for re-showing the panel.
            focusView = activity.findViewById(android.R.id.content);
            focusView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        }
    }

    /**
     * Turns on consent and the focus listener when the current custom data holds flagName set to
     * true. A value that is not a Boolean throws on the cast and is only logged, as is any other
     * error.
     */
    public static void enableIfFlag(String flagName) {
        try {
            JSONObject customDataJson = InsightsManager.getInstance().getCustomData();
            if(customDataJson != null && customDataJson.has(flagName) && (Boolean) customDataJson.get(flagName)) {
                InsightsManager.getInstance().setConsentGiven(true);
                startFocusListener(InsightsManager.getInstance().getCurrentActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops one leading a: prefix. a:Home becomes Home, a:a:Home becomes a:Home, Home stays Home,
     * and null becomes an empty string.
     */
    public static String stripPrefix(String input) {
        if (input == null) {
            return "";
        }

        if (input.startsWith("a:")) {
            input = input.substring("a:".length());
        }

        return input;
    }

    /**
     * Shows the floating debug panel and wires its click to a screenshot capture. Any error is
     * logged and otherwise ignored.
     */
    public static void showDebugPanel(Activity activity) {
        try {
            // This is checked before show(), which may create the instance. A dialog that already
            // existed keeps its stored position, while a new one starts from the reset position.
            boolean dialogExists = FloatingDialog.hasInstance();
            FloatingDialog dialog = FloatingDialog.show(activity);

            if(!dialog.isShowing()) {
                dialog.show();
            }

            if(dialogExists) {
                dialog.applyPosition();
            } else {
                dialog.resetPosition();
            }

            // A click hides the panel, then after a DelayedRunnable of 1 takes a screenshot and
            // collects the element JSON for the activity. It runs a ScreenshotTask with both, and
            // the task's completion callback shows the panel again.
            dialog.popupView.setOnClickListener((view) -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                TaskExecutor.executeTask(new DelayedRunnable(() -> {
                    ViewHelper.getInstance().getScreenshotTaker().takeScreenshot(activity, (bitmap) -> {
                        ViewHelper.getInstance().getElementChecker().getElementsJson(activity, new JsonCallback() {
                            @Override
                            public void onJson(JSONArray json) {
                                ScreenshotTask task = new ScreenshotTask(activity, () -> {
                                    dialog.show();
                                }, bitmap, json);

                                task.execute();
                            }
                        });
                    });
                }, 1));
            });

            // The screen-name label is set now and kept current through the manager's screen
            // change listener. Both values pass through stripPrefix.
            TextView textView = dialog.findViewById(IdRes.screenNameText);
            String screenName = InsightsManager.getInstance().getCurrentScreenName();
            screenName = stripPrefix(screenName);
            textView.setText(screenName);

            InsightsManager.getInstance().setScreenChangeListener((value) -> {
                textView.setText(stripPrefix(value));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Displayable for step types that need no anchoring and hands it to displayHandler.
     * A factory returning null sends onReady with all arguments null. A stepType matching no case
     * sends nothing.
     */
    public static void showByType(Step step, Activity activity, ActionListener actionListener, DisplayHandler displayHandler,
                                  AudioPlayer audioPlayer, VibratorHelper vibratorHelper) {
        switch (step.stepType) {
            // FlowActivity is prepared with the step and listener before anything starts.
            // isShowing and dismiss go through FlowActivity's static state.
            case "ACTIVITY":
                Intent intent = new Intent(activity, FlowActivity.class);
                FlowActivity.prepare(step, actionListener);
                // The Intent is fixed now, but the activity starts only when DisplayCallback posts
                // display(), which also clears forceShow.
                displayHandler.onReady(new Displayable() {
                    @Override
                    public boolean isShowing() {
                        return FlowActivity.isOpen();
                    }

                    @Override
                    public void display() {
                        activity.startActivity(intent);
                        InsightsManager.getInstance().setForceShow(false);
                    }

                    @Override
                    public void dismiss() {
                        FlowActivity.close();
                    }

                    @Override
                    public void onAction(String stepId, String targetId, String eventType, String contentId, String contentText,
                                         boolean isConfirmDismiss, boolean isAutoDismiss) {
                        if (actionListener != null) {
                            actionListener.onAction(stepId, targetId, eventType, contentId, contentText, isConfirmDismiss, isAutoDismiss);
                        }
                    }
                }, audioPlayer, vibratorHelper);
                break;
            case "FLOATER":
                // Each dialog case below has the same shape. The type's factory creates the
                // dialog, a null result reports onReady(null, null, null), and otherwise a wrapper
                // is built whose dismiss() logs errors instead of throwing and whose onAction
                // forwards to the listener.
                SlidePanelDialog slidePanelDialog = SlidePanelDialog.create(activity, step, actionListener);
                if (slidePanelDialog == null) {
                    displayHandler.onReady(null, null, null);
                    break;
                }
                displayHandler.onReady(new Displayable() {
                    @Override
                    public boolean isShowing() {
                        return slidePanelDialog.isShowing();
                    }

                    @Override
                    public void display() {
                        slidePanelDialog.show();
                    }

                    @Override
                    public void dismiss() {
                        try {
                            slidePanelDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss) {
                        if (actionListener != null) {
                            actionListener.onAction(stepId, targetId, eventType, contentId, contentText, isConfirmDismiss, isAutoDismiss);
                        }
                    }
                }, audioPlayer, vibratorHelper);
                break;
            // Both full-page step types share FullPageDialog.
            case "FULLPAGEMODAL":
            case "FULLPAGECONTENT":
                FullPageDialog fullPageDialog = FullPageDialog.create(activity, step, actionListener);
                if (fullPageDialog == null) {
                    displayHandler.onReady(null, null, null);
                    break;
                }
                displayHandler.onReady(new Displayable() {
                    @Override
                    public boolean isShowing() {
                        return fullPageDialog != null && fullPageDialog.isShowing();
                    }

                    @Override
                    public void display() {
                        fullPageDialog.show();
                    }

                    @Override
                    public void dismiss() {
                        try {
                            fullPageDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss) {
                        if (actionListener != null) {
                            actionListener.onAction(stepId, targetId, eventType, contentId, contentText, isConfirmDismiss, isAutoDismiss);
                        }
                    }
                }, audioPlayer, vibratorHelper);
                break;
            case "MODAL":
                ModalDialog modalDialog = ModalDialog.create(activity, step, actionListener);
                if (modalDialog == null) {
                    displayHandler.onReady(null, null, null);
                    break;
                }
                displayHandler.onReady(new Displayable() {
                    @Override
                    public boolean isShowing() {
                        return modalDialog != null && modalDialog.isShowing();
                    }

                    // MODAL also catches errors from show(). A failure there is logged inside
                    // display(), so DisplayRunnable still goes on to call onDone.
                    @Override
                    public void display() {
                        try {
                            modalDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void dismiss() {
                        try {
                            modalDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss) {
                        if (actionListener != null) {
                            actionListener.onAction(stepId, targetId, eventType, contentId, contentText, isConfirmDismiss, isAutoDismiss);
                        }
                    }
                }, audioPlayer, vibratorHelper);
                break;
            case "BOTTOMSHEET":
                BottomSheetPopup bottomSheetDialog = BottomSheetPopup.create(activity, step, actionListener);
                if (bottomSheetDialog == null) {
                    displayHandler.onReady(null, null, null);
                    break;
                }
                displayHandler.onReady(new Displayable() {
                    @Override
                    public boolean isShowing() {
                        return bottomSheetDialog != null && bottomSheetDialog.isShowing();
                    }

                    @Override
                    public void display() {
                        bottomSheetDialog.show();
                    }

                    @Override
                    public void dismiss() {
                        try {
                            bottomSheetDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss) {
                        if (actionListener != null) {
                            actionListener.onAction(stepId, targetId, eventType, contentId, contentText, isConfirmDismiss, isAutoDismiss);
                        }
                    }
                }, audioPlayer, vibratorHelper);
                break;
            case "PIPVIDEO":
                // DraggableDialog.create takes the listener before the step, unlike the other
                // factories.
                DraggableDialog draggableDialog = DraggableDialog.create(activity, actionListener, step);
                if (draggableDialog == null) {
                    displayHandler.onReady(null, null, null);
                    break;
                }
                displayHandler.onReady(new Displayable() {
                    @Override
                    public boolean isShowing() {
                        return draggableDialog != null && draggableDialog.isShowing();
                    }

                    @Override
                    public void display() {
                        draggableDialog.show();
                    }

                    @Override
                    public void dismiss() {
                        try {
                            draggableDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss) {
                        if (actionListener != null) {
                            actionListener.onAction(stepId, targetId, eventType, contentId, contentText, isConfirmDismiss, isAutoDismiss);
                        }
                    }
                }, audioPlayer, vibratorHelper);
                break;
        }
    }

    /**
     * Entry point for showing a step. It does nothing while isSdkActive reports true. Otherwise it
     * sets forceShow, which later paths clear on failure or dismissal, and clears the previous
     * target rect. After campaign.delay it downloads the step's assets before starting display.
     */
    public static void showCampaign(Activity activity, Step campaign, FlowCallback campaignCallback) {
        if (InsightsManager.getInstance().isSdkActive()) return;
        InsightsManager.getInstance().setForceShow(true);

        getInstance().targetRect = null;

        // campaign.delay is passed to DelayedRunnable. Assets are prepared before the activity is
        // chosen, so the choice reflects the lifecycle state after the download.
        TaskExecutor.executeTask( new DelayedRunnable(() -> {
            MediaDownloader.prepareAssets(activity, campaign, () -> {
                Activity currentActivity = activity;
                // A native host that is not resumed shows the flow on the current activity instead
                if(currentActivity instanceof FragmentActivity &&
                        ((FragmentActivity) currentActivity).getLifecycle().getCurrentState() != Lifecycle.State.RESUMED &&
                        InsightsManager.getInstance().getPlatformType().equals("NATIVE") &&
                        InsightsManager.getInstance().getCurrentActivity() != null) {
                    currentActivity = InsightsManager.getInstance().getCurrentActivity();
                }
                // DisplayCallback ties the display to campaignCallback and to the step's
                // dismissAfter timeout.
                startDisplay(currentActivity, campaign, campaignCallback, new DisplayCallback(campaignCallback, campaign));
            });
        }, campaign.delay));
    }

    /**
     * Builds the sound, vibration and action handlers for one step, records the step as current,
     * then picks a route. Types in Step.SUPPORTED_TYPES go through ElementFinder. A step with no
     * element id and no valid selector goes straight to showByType. Any other step must have its
     * element found and visible before showByType runs.
     */
    public static void startDisplay(Activity activity, Step campaign, FlowCallback campaignCallback, DisplayHandler displayHandler) {
        AudioPlayer audioPlayer = new AudioPlayer(activity, campaign);
        VibratorHelper vibratorHelper = new VibratorHelper(activity, campaign);
        // Shared by every display of this step and by the timeout. It drops actions whose stepId
        // is not the current step's, except on claims-page steps, then cancels the timeout,
        // performs the effect and reports a click.
        ActionListener actionListener = new ActionListener() {
            @Override
            public void onAction(String stepId, String targetId, String eventType, String contentId, String contentText, boolean isConfirmDismiss, boolean isAutoDismiss) {
                // stepId must be non-null. With no current step the comparison is against an empty
                // string, so the action is dropped unless the step is a claims-page step.
                if (!stepId.equals(getCurrentCampaignId())) {
                    if (!campaign.isClaimsPageStep) {
                        return;
                    }
                }

                // Every action that passes the id check cancels the pending auto-dismiss,
                // including the action the timeout itself triggers.
                if (FlowLauncher.getInstance().timeoutTask != null) {
                    FlowLauncher.getInstance().timeoutTask.cancel(true);
                }

                // Only a confirmed dismissal closes the current display here. An action with only
                // isAutoDismiss set does not call dismiss().
                if (FlowLauncher.getInstance().currentDisplay != null && isConfirmDismiss) {
                    try {
                        FlowLauncher.getInstance().currentDisplay.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (isConfirmDismiss || isAutoDismiss) {
                    if (audioPlayer.isPlaying) {
                        audioPlayer.stop();
                    }
                }

                if (isConfirmDismiss || isAutoDismiss) {
                    vibratorHelper.cancel();
                }

                // User ids are read before any effect runs and are sent with the click event at
                // the end.
                String proxyUserId = InsightsManager.getInstance().getCampaignStore().proxyUserId;
                String userId = InsightsManager.getInstance().getCampaignStore().userId;

                String action = eventType;
                String target = contentId;
                String platform = contentText;

                // An automatic action carries no eventType, so the step layout's default onAction
                // supplies effect, target and platform. For example, a timeout with layout effect
                // END ends the step through onFinish. eventType stays null, so no click event is
                // sent for it.
                if (eventType == null && isAutoDismiss) {
                    action = campaign.layout.onAction.effect;
                    target = campaign.layout.onAction.target;
                    platform = campaign.layout.onAction.platform;
                }

                // Only a granted reward keeps its target for the click event below
                if (action == null) {
                    target = null;
                } else {
                    switch (action) {
                        case "REDIRECT":
                            // A redirect acts only for platform ANDROID. A widget listener
                            // receives the URL when one is set; otherwise an ACTION_VIEW intent
                            // opens it.
                            if(target != null && platform.equals("ANDROID")) {
                                try {
                                    if (InsightsManager.getInstance().getWidgetListener() != null) {
                                        InsightsManager.getInstance().getWidgetListener().onRedirect(target);
                                    } else {
                                        Intent intentGet = new Intent(Intent.ACTION_VIEW);
                                        intentGet.setData(Uri.parse(target));
                                        activity.startActivity(intentGet);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            target = null;
                            break;
                        // target holds JSON with flowId and an optional userRewardId. A non-empty
                        // flowId known to the campaign store is launched on the current activity,
                        // with userRewardId passed in params when present.
                        case "LAUNCH_CAMPAIGN":
                            if(target != null) {
                                try {
                                    JSONObject campaignType = new JSONObject(target);
                                    String campaignId = campaignType.getString("flowId");
                                    String userRewardId = null;
                                    if (campaignType.has("userRewardId")) {
                                        userRewardId = campaignType.getString("userRewardId");
                                    }

                                    if (!campaignId.isEmpty()) {
                                        Flow flow = InsightsManager.getInstance().getCampaignStore().getFlow(campaignId);
                                        JSONObject params = new JSONObject();
                                        if (userRewardId != null) {
                                            params.put("userRewardId", userRewardId);
                                        }
                                        if(flow != null) {
                                            CampaignTrigger.showCampaigns(Arrays.asList(new Campaign[]{flow}), null, null, params, InsightsManager.getInstance().getCurrentActivity(), true);
                                        }
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            target = null;
                            break;
                        // CALLBACKANDEND reports onFinish and then, having no break, runs the
                        // CALLBACK branch too.
                        case "CALLBACKANDEND":
                            if(campaignCallback != null) campaignCallback.onFinish(campaign.stepId);
                        case "CALLBACK":
                            // Each key of the JSON target is read with getString into the map
                            // passed to the story listener. Without a story listener nothing is
                            // called.
                            if(target != null && platform.equals("ANDROID")) {
                                try {
                                    JSONObject params = new JSONObject(target);
                                    if(InsightsManager.getInstance().getStoryListener() != null) {
                                        HashMap<String, String> customData = new HashMap<>();
                                        Iterator<String> keys = params.keys();
                                        while(keys.hasNext()) {
                                            String key = keys.next();
                                            customData.put(key, params.getString(key));
                                        }
                                        InsightsManager.getInstance().getStoryListener().onCallback(customData);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            target = null;
                            break;
                        case "REWARD":
                            // On ANDROID the reward is announced with the step's userRewardId and
                            // target is kept. Other platforms clear target.
                            if(target != null && platform.equals("ANDROID")) {
                                CallbackRegistry.getInstance().notifyReward(campaign.userRewardId);
                            } else {
                                target = null;
                            }
                            break;
                        case "END":
                            if(campaignCallback != null) campaignCallback.onFinish(campaign.stepId);
                            target = null;
                            break;
                        case "SKIP":
                            // A skip needs a non-empty target, which becomes the reason passed to
                            // onSkip.
                            if(target != null && !target.equals("")) {
                                if(campaignCallback != null) campaignCallback.onSkip(campaign.stepId, target);
                            }
                            target = null;
                            break;
                        // onFinish runs first, whatever the platform. The redirect then follows
                        // the same rules as REDIRECT.
                        case "REDIRECTANDEND":
                            if(campaignCallback != null) campaignCallback.onFinish(campaign.stepId);
                            if(target != null && platform.equals("ANDROID")) {
                                try {
                                    if(InsightsManager.getInstance().getWidgetListener() != null){
                                        InsightsManager.getInstance().getWidgetListener().onRedirect(target);
                                    } else {
                                        Intent intentGet = new Intent(Intent.ACTION_VIEW);
                                        intentGet.setData(Uri.parse(target));
                                        activity.startActivity(intentGet);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            target = null;
                            break;
                        // target is JSON whose copyText is placed on the clipboard and whose
                        // copyToast is shown as a long toast.
                        case "COPY_TEXT":
                            if(target != null) {
                                try {
                                    JSONObject copy = new JSONObject(target);
                                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("Nimbus", copy.getString("copyText"));
                                    clipboardManager.setPrimaryClip(clipData);
                                    Toast.makeText(activity, copy.getString("copyToast"), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            target = null;
                            break;
                        // target is a JSON object of user attributes handed to InsightsManager.
                        case "IDENTIFY_USER":
                            if(target != null) {
                                try {
                                    JSONObject attributes = new JSONObject(target);
                                    InsightsManager.processUserAttributes(attributes);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            target = null;
                            break;
                        // For this case and REDIRECT_TO_SETTINGS, target only gates the call; its
                        // content is not read.
                        case "REQUEST_PUSH_PERMISSION":
                            if(target != null) {
                                try {
                                    NotificationScheduler.requestPushPermission(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            target = null;
                            break;
                        // target holds eventName and optional properties. The properties default
                        // to an empty object.
                        case "TRACK_EVENT":
                            if(target != null) {
                                try {
                                    JSONObject object = new JSONObject(target);
                                    String eventName = object.getString("eventName");
                                    JSONObject properties = new JSONObject();
                                    if (object.has("properties")) {
                                        properties = object.getJSONObject("properties");
                                    }
                                    InsightsManager.logEvent(eventName, properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            target = null;
                            break;
                        case "REDIRECT_TO_SETTINGS":
                            if(target != null) {
                                try {
                                    NotificationScheduler.openNotificationSettings(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            target = null;
                            break;
                        default:
                            target = null;
                            break;
                    }
                }

                // Either dismiss flag releases forceShow, except on claims-page steps.
                if (isConfirmDismiss || isAutoDismiss) {
                    if (!campaign.isClaimsPageStep) {
                        InsightsManager.getInstance().setForceShow(false);
                    }
                }

                // Only actions carrying an explicit eventType are tracked. The end flag is true
                // for END, REDIRECTANDEND and CALLBACKANDEND.
                if(eventType != null) {
                    ApiRequests.trackFlowEvent(proxyUserId, campaign.stepId, userId, "click",
                            targetId, eventType.equals("END") || eventType.equals("REDIRECTANDEND") || eventType.equals("CALLBACKANDEND"), target, campaign.userRewardId);
                }
            }
        };

        // Recorded before the element search, so actions arriving later match this step.
        getInstance().currentCampaign = campaign;

        // Types in Step.SUPPORTED_TYPES are drawn around their element by ElementFinder.
        if(Step.SUPPORTED_TYPES.contains(campaign.stepType)) {
            ViewHelper.getInstance().getElementChecker().findElement(activity, campaign.clientFragmentId, campaign.clientElementId, campaign.elementSelector, new ElementFinder(displayHandler, audioPlayer, vibratorHelper, campaign, activity, campaignCallback, actionListener));
        } else if(campaign.clientElementId.isEmpty() && !ElementSelector.isValid(campaign.elementSelector)) {
            showByType(campaign, activity, actionListener, displayHandler, audioPlayer, vibratorHelper);
        } else {
            // This branch handles an element-bound step of any other type. An off-screen target
            // ends the step through onFinish, and any failed check sends onReady(null).
            ViewHelper.getInstance().getElementChecker().findElement(activity, campaign.clientFragmentId, campaign.clientElementId, campaign.elementSelector, new RectCallback() {
                @Override
                public void onRect(RectPair rectPair) {
                    if(rectPair == null) {
                        displayHandler.onReady(null, audioPlayer, vibratorHelper);
                        return;
                    }

                    // As in ElementFinder, both rects use the same offsets. Here they are only
                    // checked, not passed on to showByType.
                    RectF targetRect = rectPair.computeRect(campaign.layout.offsetX, campaign.layout.offsetY);
                    RectF elementRect = rectPair.computeRect(campaign.layout.offsetX, campaign.layout.offsetY);

                    boolean isVisible = UiUtils.isRectVisible(activity, targetRect, campaign.marginFilter);
                    if(!isVisible) {
                        if(campaignCallback != null) campaignCallback.onFinish(campaign.stepId);
                        displayHandler.onReady(null, audioPlayer, vibratorHelper);
                        return;
                    }

                    if(elementRect == null) {
                        displayHandler.onReady(null, audioPlayer, vibratorHelper);
                        return;
                    }


                    if(targetRect == null) {
                        displayHandler.onReady(null, audioPlayer, vibratorHelper);
                        return;
                    }

                    showByType(campaign, activity, actionListener, displayHandler, audioPlayer, vibratorHelper);
                }
            });
        }
    }

    /**
     * Default DisplayHandler from showCampaign. It closes the loading dialog, then either gives up
     * and clears forceShow, or stores the display, posts it to the main thread and schedules the
     * timeout.
     */
    public static class DisplayCallback implements DisplayHandler {
        private final FlowCallback flowCallback;
        private final Step step;

        public DisplayCallback(FlowCallback flowCallback, Step step) {
            this.flowCallback = flowCallback;
            this.step = step;
        }

        @Override
        public void onReady(Displayable displayable, AudioPlayer audioPlayer, VibratorHelper vibratorHelper) {
            // The loading popup closes on every outcome, including failure.
            FlowLauncher.getInstance().dismissLoadingDialog();
            // The early return also happens when getAppInForeground() returns true. In that case
            // no display is stored or posted.
            if(displayable == null || InsightsManager.getInstance().getAppInForeground()) {
                InsightsManager.getInstance().setForceShow(false);
                return;
            }

            FlowLauncher.getInstance().currentDisplay = displayable;
            final Handler handler = new Handler(Looper.getMainLooper());
            // display always runs on the main looper, whatever thread the element lookup called back
            // on.
            handler.post(new DisplayRunnable(audioPlayer, vibratorHelper));

            // A dismissAfter of 0 or less means no timeout. Otherwise, e.g. with 5000, once that
            // delay passes the current display's onAction runs with both dismiss flags set.
            // startDisplay's listener then dismisses it, stops audio and vibration and applies the
            // layout's default action.
            if(step.dismissAfter > 0) {
                FlowLauncher.getInstance().timeoutTask = new DelayedRunnable(() -> {
                    // The task reads currentDisplay when it fires, not when it was created, so it
                    // acts on whatever display is current then.
                    if(FlowLauncher.getInstance().currentDisplay == null) return;
                    FlowLauncher.getInstance().currentDisplay.onAction(step.stepId, null, null, null, null, true, true);
                }, step.dismissAfter);
                TaskExecutor.executeTask(FlowLauncher.getInstance().timeoutTask);
            }

        }

        /**
         * Runs on the main looper. It reads currentDisplay when it runs, not when it was posted.
         */
        public class DisplayRunnable implements Runnable {
            private final AudioPlayer audioPlayer;
            private final VibratorHelper vibratorHelper;

            public DisplayRunnable(AudioPlayer audioPlayer, VibratorHelper vibratorHelper) {
                this.audioPlayer = audioPlayer;
                this.vibratorHelper = vibratorHelper;
            }
            @Override
            public void run() {
                try {
                    FlowLauncher.getInstance().currentDisplay.display();
                    // onDone, audio and vibration run only when a FlowCallback was given. If
                    // display() throws, they are skipped, forceShow is cleared and currentDisplay
                    // is reset.
                    if (flowCallback != null) {
                        flowCallback.onDone(step.stepId);
                        audioPlayer.start();
                        vibratorHelper.vibrateWaveform();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    InsightsManager.getInstance().setForceShow(false);
                    FlowLauncher.getInstance().currentDisplay = null;
                }
            }
        }
    }

    /**
     * Registers a loading popup for the next DisplayCallback.onReady to close.
     */
    public void setLoadingDialog(ImageOverlayPopup loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    /**
     * Closes and forgets the loading popup; with none set it only clears the field. An error from
     * dismiss is logged, and in that case the field keeps its value.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds at most one popup. setLoadingDialog replaces it without closing the previous one.
     */
    public ImageOverlayPopup loadingDialog = null;
}
