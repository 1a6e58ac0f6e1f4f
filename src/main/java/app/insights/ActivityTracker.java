package app.insights;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.push.ActivityMarker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.json.DebugLog;

/**
 * Tracks the resumed activity and foreground state. The state comes from a count of started
 * activities plus a 200 ms grace period after the last stop.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Background check posted when the count reaches zero. Any start clears it, so a quick switch
     * between activities never ends the session.
     */
    public Runnable pendingStopCheck = null;
    public final Handler stopCheckHandler = new Handler(Looper.getMainLooper());
    public int startedCount = 0;
    /**
     * Starts true and stays true until the first activity starts.
     */
    public boolean inBackground = true;

    /**
     * Runs 200 ms after the last stop unless cancelled. It marks the app backgrounded and resets
     * the session.
     */
    private void onAppBackgrounded() {
        try {
            inBackground = true;
            refreshSession();
        } catch (Exception e) {

        }
    }

    /**
     * Resets the session count and refreshes notifications when a notification manager exists.
     * Exceptions are swallowed.
     */
    public final void refreshSession() {
        try {
            InsightsManager sdk = InsightsManager.getInstance();
            sdk.resetSessionCount();
            if (sdk.getNotificationManager() != null) {
                sdk.getNotificationManager().flushAsync();
            }
        } catch (Exception e) {

        }
    }

    public Activity currentActivity;
    /**
     * Acts only when a display exists and is still showing. It then calls show again with the
     * current campaign id. This runs before a back press and on every pause.
     */
    public static void flushPendingEvents() {
        if (FlowLauncher.getInstance().currentDisplay != null) {
            if (FlowLauncher.getInstance().currentDisplay.isShowing()) {
                FlowLauncher.getInstance().currentDisplay.onAction(FlowLauncher.getCurrentCampaignId(), null, null,null, null, true, false);
            }
        }
    }

    public Activity getActivity() {
        return currentActivity;
    }

    /**
     * Callbacks are held weakly. A collected runnable is skipped but stays in the list until
     * removed. Removal matches by reference identity, so pass the same WeakReference that was
     * added.
     */
    public List<WeakReference<Runnable>> resumeCallbacks = new ArrayList<>();
    public List<WeakReference<Runnable>> pauseCallbacks = new ArrayList<>();

    public void addResumeCallback(WeakReference<Runnable> runnable) {
        try {
            resumeCallbacks.add(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPauseCallback(WeakReference<Runnable> runnable) {
        try {
            pauseCallbacks.add(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void removeResumeCallback(WeakReference<Runnable> runnable) {
        try {
            resumeCallbacks.remove(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePauseCallback(WeakReference<Runnable> runnable) {
        try {
            pauseCallbacks.remove(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        if (currentActivity != null) {
            if (currentActivity instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) currentActivity).getSupportFragmentManager();
                fragments.addAll(fm.getFragments());
            }
        }
        return fragments;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            startedCount++;
            if (inBackground) {
                inBackground = false;
            }
            // Cancels the background check posted by the previous stop.
            if (pendingStopCheck != null) {
                stopCheckHandler.removeCallbacks(pendingStopCheck);
                pendingStopCheck = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Marker activities are not tracked and do not run resume callbacks.
        if (activity instanceof ActivityMarker) {
            return;
        }
        handleActivityResume(activity);
        try {
            // A callback that throws, or that adds or removes callbacks during this loop, ends the
            // loop. The remaining callbacks are skipped.
            for (WeakReference<Runnable> callback : resumeCallbacks) {
                Runnable runnable = callback.get();
                if (runnable != null) {
                    runnable.run();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleActivityResume(Activity activity) {
        currentActivity = activity;
        // NATIVE uses the activity class name as the screen. Other platforms reuse the stored
        // screen name, and only when it is non-empty.
        if (InsightsManager.getInstance().getPlatformType().equals("NATIVE")) {
            InsightsManager.showScreen(activity.getLocalClassName());
        } else {
            if (!InsightsManager.getInstance().getCurrentScreenName().isEmpty()) {
                InsightsManager.showScreen(InsightsManager.getInstance().getCurrentScreenName());
            }
        }

        FlowLauncher.startFocusListener(activity);
        DebugLog.log("Activity onResume:" + activity.getLocalClassName());

        if (activity instanceof FragmentActivity) {

            if (!InsightsManager.getInstance().getAppLaunched()) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                fragmentActivity.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {

                    private void restoreCallback() {
                        try {
                            setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleOnBackPressed() {
                        flushPendingEvents();
                        // Step aside so the activity handles the back press itself, then re-enable shortly after
                        setEnabled(false);
                        fragmentActivity.onBackPressed();
                        // new Handler() binds to the calling thread's looper, which is the main
                        // thread for back presses.
                        new Handler().postDelayed(() -> restoreCallback(), 200);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            startedCount--;
            if (startedCount == 0) {
                // No started activity left: treat the app as backgrounded unless another one starts within 200 ms
                pendingStopCheck = this::onAppBackgrounded;
                stopCheckHandler.postDelayed(pendingStopCheck, 200);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Marker activities skip the display refresh, screen pause and pause callbacks.
        if (activity instanceof ActivityMarker) {
            return;
        }
        flushPendingEvents();
        // Marks the current screen paused before the pause callbacks run.
        if (InsightsManager.getInstance().getCurrentScreen() != null) {
            InsightsManager.getInstance().getCurrentScreen().setDetached(true);
        }
        try {
            for (WeakReference<Runnable> callback : pauseCallbacks) {
                Runnable runnable = callback.get();
                if (runnable != null) {
                    runnable.run();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
