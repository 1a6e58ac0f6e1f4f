/*
 * Coordinates in-app campaign work for one SDK instance: it queues sync, show, event and lifecycle
 * tasks on the instance's task manager and sends shown and dismiss callbacks to listeners on the
 * main thread. The isActive flag is set by onResume and cleared by onPause, and it gates the other
 * entry points. While inactive, syncCampaigns stores its listener and a pending flag,
 * showInAppIfPossible2 sets isShowPending, and onEvent parks events in the cache's event store.
 * onResume then replays the pending sync and show. Controllers are obtained through
 * InAppManager.getController, which keeps one per instance id.
 */
package inapp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import enums.CampaignStatus
import enums.LifecycleType
import device.DeviceAttributes
import helper.InAppHelper
import listeners.SyncListener
import models.CampaignData
import models.ContextData
import models.LifecycleData
import models.SelfHandledData
import core.InAppEvent
import core.SdkInstance
import org.json.JSONException
import sdk.NotificationManager2
import campaign.CampaignPayload
import threading.MainThread
import java.util.concurrent.ScheduledExecutorService

class InAppController(
    private val sdkInstance: SdkInstance,
) {

    /**
     * Prefix used in every log message written by this controller.
     */
    private val tag = "InApp_6.6.1_InAppController"

    private val storage = InAppStorage(sdkInstance)

    private val lifecycleHandler = InAppLifecycleHandler()

    /**
     * True only between onResume and onPause; it starts false, so any sync, show or event that
     * arrives before the first onResume is deferred or buffered.
     */
    private var isActive: Boolean = false

    /**
     * Assigned only through setExecutor and shut down in onAppClose2; this class schedules nothing
     * on it itself.
     */
    private var scheduler: ScheduledExecutorService? = null

    /**
     * Set together with pendingSyncListener; both must be present for onResume to replay the sync.
     */
    private var isInitPending = false

    /**
     * Only the latest listener is kept, so a second syncCampaigns call while inactive replaces the
     * first one's listener.
     */
    private var pendingSyncListener: SyncListener? = null

    /**
     * Set when a show is requested while inactive; it is consumed once by the next onResume.
     */
    private var isShowPending = false

    @Throws(JSONException::class)
    fun syncCampaigns(context: Context, listener: SyncListener) {
        // When the repository refuses the sync, the call returns without marking anything pending,
        // so onResume has nothing to replay.
        if (!InAppManager.getRepository(context, sdkInstance).isSyncAllowed()) {
            return
        }

        if (!isActive) {
            // Controller is not active yet, the sync is only marked as pending.
            isInitPending = true
            pendingSyncListener = listener
            return
        }
        sdkInstance.taskManager.submit(
            InAppTasks.syncCampaignsTask(
                context = context,
                sdkInstance = sdkInstance,
                listener = listener
            )
        )

    }

    fun getScheduler(): ScheduledExecutorService? = scheduler

    fun getLifecycleHandler(): InAppLifecycleHandler = lifecycleHandler

    fun getStorage(): InAppStorage = storage

    fun isActive(): Boolean = isActive


    /**
     * Returns without notifying anyone when no activity is tracked, for example before any
     * registration or after the weak reference is cleared; one LifecycleData is built and shared
     * by all listeners.
     */
    fun notifyLifecycleChange2(payload: CampaignPayload, lifecycleType: LifecycleType) {
        val activity = InAppModuleManager.getCurrentActivity() ?: return
        val data = LifecycleData(
            activity = activity, data = ContextData(
                campaignData = CampaignData(payload.campaignId, payload.campaignName, payload.campaignContext),
                deviceAttributes2 = DeviceAttributes.get(sdkInstance)
            )
        )

        val cache = InAppManager.getInAppCache(sdkInstance)
        for (listener in cache.getListeners()) {
            // Each callback is posted on its own, and the try sits inside the posted block, so a
            // listener that throws is logged and the remaining listeners still run.
            MainThread.getHandler().post {
                try {
                    if (lifecycleType == LifecycleType.DISMISS) {
                        listener.onDismiss(data)
                    } else {
                        listener.onShow(data)
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(
                        1,
                        e
                    ) {
                        "$tag notifyLifecycleChange() : "
                    }
                }
            }
        }
    }


    /**
     * InAppModuleManager.onAppBackground calls this for every registered controller; it drops
     * buffered events, resets the show-called flag, shuts the scheduler down (it stays assigned)
     * and queues the close task, logging any Throwable.
     */
    fun onAppClose2(context: Context) {
        try {
            InAppManager.getInAppCache(sdkInstance).also {
                it.getEventStore().clear()
                it.setShowInAppCalled(false)
            }
            scheduler?.shutdown()
            sdkInstance.taskManager.submit(InAppTasks.onAppCloseTask(context, sdkInstance))
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag onAppClose() : " }
        }

    }

    fun onAppOpen(context: Context) {
        sdkInstance.taskManager.submit(
            InAppTasks.onAppOpenTask(
                context = context,
                sdkInstance = sdkInstance
            )
        )
    }

    /**
     * Steps run in this order: activity tracker, stored campaign data, the async status task, and
     * listener notification last.
     */
    fun onCampaignShown(activity: Activity, payload: CampaignPayload) {

        val context = activity.applicationContext

        ActivityTracker.getInstance().onCampaignShown(payload, sdkInstance)

        CampaignDataStore.update(
            context,
            sdkInstance,
            CampaignData(payload.campaignId, payload.campaignName, payload.campaignContext)
        )

        sdkInstance.taskManager.submitAsync(
            InAppTasks
                .onCampaignShownTask(
                    context = context,
                    sdkInstance = sdkInstance,
                    status = CampaignStatus.SHOWN,
                    campaignId = payload.campaignId
                )

        )

        notifyLifecycleChange2(payload, LifecycleType.SHOWN)
    }


    @Throws(JSONException::class)
    fun onPause(context: Context) {
        // isActive is cleared first, so calls that arrive during or after the pause are deferred
        // instead of submitted.
        isActive = false
        InAppManager.getStorageProvider(sdkInstance).onPause(context)
        InAppManager.getRepository(context, sdkInstance).onPause()
    }

    fun onResume(context: Context) {
        isActive = true

        // Copied to a local so the null check can smart-cast, which Kotlin does not allow on a
        // mutable property.
        val syncListener = pendingSyncListener
        if (isInitPending && syncListener != null) {
            isInitPending = false
            pendingSyncListener = null
            sdkInstance.taskManager.submit(
                InAppTasks.syncCampaignsTask(
                    context = context,
                    sdkInstance = sdkInstance,
                    listener = syncListener
                )
            )
        }

        if (isShowPending) {
            // in-app show pending on pause
            isShowPending = false
            // The pending show is replayed through InAppHelper with this instance's id rather than
            // by calling showInAppIfPossible2 directly.
            InAppHelper.getInstance().showInApp(context, sdkInstance.instanceMeta.instanceId)
        }
        // Runs after any replayed sync or show has been submitted.
        lifecycleHandler.onResume(sdkInstance)
    }

    /**
     * Unlike onCampaignShown, this does not touch ActivityTracker or notify lifecycle listeners;
     * any failure is logged.
     */
    fun onSelfHandledShown(context: Context, data: SelfHandledData) {
        try {
            CampaignDataStore.update(context, sdkInstance, data.campaignData)

            sdkInstance.taskManager.submit(
                InAppTasks.selfHandledShownTask(
                    context = context,
                    sdkInstance = sdkInstance,
                    status = CampaignStatus.SHOWN,
                    campaignId = data.campaignData.campaignId
                )
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag selfHandledShown() : "
            }
        }
    }

    fun setExecutor(scheduledExecutorService: ScheduledExecutorService?) {
        scheduler = scheduledExecutorService
    }

    fun showInAppFromPush2(context: Context, pushPayload: Bundle) {
        try {
            sdkInstance.logger.log {
                "$tag showInAppFromPush() : "
            }
            // A new handler is created for every push payload.
            PushInAppHandler(sdkInstance)
                .handle(context, pushPayload)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag showInAppFromPush() : "
            }
        }
    }

    fun showInAppIfPossible2(context: Context) {

        try {
            sdkInstance.logger.log {
                "$tag showInAppIfPossible() : "
            }

            if (!NotificationManager2.getSdkState(sdkInstance).isInitialised()) {
                sdkInstance.logger.log(3) {
                    "$tag showInAppIfPossible() : Sdk Instance is not initialised. Cannot process showInApp()."
                }

                // Resubmits itself and returns, so the request keeps coming back through the task
                // manager until the SDK state reports initialised, logging each attempt.
                sdkInstance.taskManager.submitRunnable {
                    showInAppIfPossible2(context)
                }
                return
            }


            val userSession = UserSession(sdkInstance)

            val screenState = InAppManager.getInAppCache(sdkInstance).getScreenState()
            val activityName = InAppModuleManager.getCurrentActivityName()
            val orientation = DeviceOrientation.get(context)

            // Going by its log text, a request is refused when the orientation differs from the
            // one recorded by the first call on this screen; refused calls return before the cache
            // is updated, so that first orientation stays stored.
            if (!userSession.isOrientationValid(
                    screenState, activityName, orientation
                )
            ) {
                sdkInstance.logger.log {
                    "$tag showInAppIfPossible() :  showInApp() cannot processed, will be " +
                            "processed only when the current orientation is same as the " +
                            "orientation when the in-app show method was called for the first " +
                            "time on the current screen."
                }
                return
            }

            // The screen state is recorded before the visibility, sync and active checks, so a
            // request that returns at one of those checks still records this screen and
            // orientation.
            InAppManager.getInAppCache(sdkInstance).setScreenState(
                ScreenState(
                    activityName = InAppModuleManager.getCurrentActivityName(),


                    orientation = DeviceOrientation.get(context)
                )
            )
            // An in-app that is already visible ends the request without marking it pending.
            if (InAppModuleManager.isInAppVisible()) {
                return
            }

            if (!InAppManager.getRepository(context, sdkInstance).isSyncAllowed()) {
                return
            }

            // Only the inactive case defers the show; the log says sync, but the flag that gets
            // set is isShowPending.
            if (!isActive) {
                sdkInstance.logger.log {
                    "$tag showInAppIfPossible() : InApp sync pending."
                }
                isShowPending = true
                return
            }

            sdkInstance.taskManager.submit(InAppTasks.showInAppTask(context = context, sdkInstance = sdkInstance))

        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag showInAppIfPossible() : "
            }
        }

    }

    fun onEvent(context: Context, event: InAppEvent) {
        // While inactive, every event is buffered whatever its campaign; onAppClose2 clears that
        // store.
        if (!isActive) {
            InAppManager.getInAppCache(sdkInstance).getEventStore().add(event)
            return
        }
        val cache = InAppManager.getInAppCache(sdkInstance)
        // While active, an event whose campaign id is not among the cache's active campaign ids is
        // dropped.
        if (!cache.getActiveCampaignIds().contains(event.getCampaignId())) return

        sdkInstance.taskManager.submit(
            InAppTasks.onEventTask(
                context = context,
                sdkInstance = sdkInstance,
                event = event,
                pendingState = cache.getPendingState()
            )

        )

    }

}
