/*
 * Holds process-wide in-app module state: the current activity behind a weak reference, one
 * in-app-visible flag, and screen-state resets across all instances. initialiseModule registers a
 * background listener once and turns on activity tracking. After that, onActivityResumed records
 * each resumed activity, and moving to a different activity class resets every cache's
 * ScreenState. On app background the tracker is notified, screen states are reset, and every
 * registered controller gets onAppClose2. addInAppToViewHierarchy uses the visible flag to allow
 * one non-self-handled campaign view at a time.
 */
package inapp

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import lifecycle.LifecycleManager
import logging.Logger
import campaign.CampaignPayload
import java.lang.ref.WeakReference
import java.util.HashSet

internal object InAppModuleManager {

    private var isInAppVisible = false

    /**
     * Guards both initialisation and writes to isInAppVisible.
     */
    private val batteryLock = Any()

    private val viewLock = Any()

    private val resetLock: Any = Any()

    private var isModuleInitialised: Boolean = false

    private var isActivityTracking = false

    private val activeCampaignIds: HashSet<String> = HashSet()


    /**
     * Compares class names only, so a new instance of the same activity class does not reset. When
     * nothing is tracked the name is null, so the first registered activity always triggers a
     * reset.
     */
    private fun checkActivityChanged(activity: Activity) {
        val activityName = getCurrentActivityName()
        if (activityName != activity.javaClass.name) {
            Logger.print {
                "$tag clearIsShowInAppCalledForInstanceCache() : clearing.. $activeCampaignIds"
            }
            resetShowInAppState()
        }
    }

    /**
     * resets all show in-app cached when the app is in background
     */
    private fun onAppBackground(context: Context) {
        Logger.print {
            "$tag onAppBackground() : "
        }
        ActivityTracker.getInstance().onAppBackground()

        // Screen states are reset before the controllers are closed.
        resetShowInAppState()

        InAppManager.getControllerMap().values.forEach {
            it.onAppClose2(context)
        }
    }

    private fun resetShowInAppState() {
        try {
            synchronized(resetLock) {
                // ScreenState(null, -1) marks the state as empty, with no activity and no
                // orientation recorded.
                InAppManager.getCacheMap().forEach { it.value.setScreenState(ScreenState(null, -1)) }
            }
        } catch (
            t: Throwable
        ) {
            Logger.print(1, t) {
                "$tag resetShowInAppShowState(): "
            }
        }
    }

    /**
     * Double-checked: the unlocked check skips the lock once initialised, and the locked re-check
     * keeps the background listener from being registered twice.
     */
    fun initialiseModule() {

        if (isModuleInitialised) return

        synchronized(batteryLock) {
            if (isModuleInitialised) return

            Logger.print {
                "$tag initialiseModule() : Initialising InApp module"
            }
            LifecycleManager.addBackgroundListener { context -> onAppBackground(context) }
            isActivityTracking = true
            isModuleInitialised = true
        }

    }

    fun isInAppVisible() = isInAppVisible

    fun setInAppVisible(isVisible: Boolean) {
        synchronized(batteryLock) {
            isInAppVisible = isVisible
        }
    }

    fun addInAppToViewHierarchy(parentViewGroup: FrameLayout, view: View, payload: CampaignPayload, isSelfHandled: Boolean) {
        synchronized(viewLock) {
            // A self-handled campaign is added even while another is visible, and it also sets the
            // flag to true.
            if (!isInAppVisible || isSelfHandled) {
                parentViewGroup.addView(view)
                // Takes batteryLock while viewLock is held.
                setInAppVisible(true)
            } else {
                Logger.print {
                    "$tag addInAppToViewHierarchy(): another campaign visible, cannot show campaign ${payload.campaignId}"
                }
            }
        }
    }

    /**
     * Held weakly so the module does not keep a finished activity alive; get() returns null once
     * the activity is collected.
     */
    private var activityRef: WeakReference<Activity>? = null

    internal fun getCurrentActivity(): Activity? {
        return activityRef?.get()
    }

    internal fun getCurrentActivityName(): String? {
        return activityRef?.get()?.javaClass?.name
    }


    private fun setActivity(activity: Activity?) {
        activityRef = activity?.let { WeakReference(activity) }
    }

    fun onActivityResumed(currentActivity: Activity) {
        // Before initialiseModule, resumes are ignored, so getCurrentActivity stays null and
        // notifyLifecycleChange2 notifies no one.
        if (!isActivityTracking) return

        registerActivity(currentActivity)
    }

    fun registerActivity(activity: Activity) {
        Logger.print {
            "$tag registerActivity() : ${activity.javaClass.name}"
        }

        // Must run before setActivity, because it compares against the previously tracked
        // activity.
        checkActivityChanged(activity)
        setActivity(activity)
    }

    fun unRegisterActivity(activity: Activity) {
        try {
            Logger.print {
                "$tag unRegisterActivity() : ${activity.javaClass.name}"
            }
            val currentActivity = activityRef?.get()
            // Clears the reference only when it is the tracked activity, so a late unregister from
            // an older activity leaves the newer one in place.
            if (currentActivity == activity) {
                Logger.print { "$tag unRegisterActivity() : setting null" }
                setActivity(null)
            }
        } catch (e: Exception) {
            Logger.print(1, e) {
                "$tag unRegisterActivity() : "
            }
        }
    }

    private const val tag = "InApp_6.6.1_InAppModuleManager"
}
