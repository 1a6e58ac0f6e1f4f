package inapp

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import campaign.CampaignPayload
import core.InAppEvent
import core.SdkInstance
import enums.CampaignStatus
import listeners.SyncListener
import threading.MainThread

/**
 * The module's work, as tasks for the instance's task manager.
 */
internal object InAppTasks {

    private const val tag = "InApp_6.6.1_InAppTasks"

    fun syncCampaignsTask(context: Context, sdkInstance: SdkInstance, listener: SyncListener) = Runnable {
        fetchCampaigns(context, sdkInstance)
        listener.onSyncSuccess()
    }

    fun onAppOpenTask(context: Context, sdkInstance: SdkInstance) = Runnable {
        if (InAppManager.getRepository(context, sdkInstance).isSyncAllowed()) fetchCampaigns(context, sdkInstance)
    }

    /** Triggers that did not lead to a show are dropped with the session. */
    fun onAppCloseTask(context: Context, sdkInstance: SdkInstance) = Runnable {
        InAppManager.getInAppCache(sdkInstance).getPendingState().clear()
    }

    fun onCampaignShownTask(context: Context, sdkInstance: SdkInstance, status: CampaignStatus, campaignId: String) =
        Runnable { InAppManager.getController(sdkInstance).getStorage().updateStatus(campaignId, status) }

    fun selfHandledShownTask(context: Context, sdkInstance: SdkInstance, status: CampaignStatus, campaignId: String) =
        onCampaignShownTask(context, sdkInstance, status, campaignId)

    /**
     * Shows campaignId, or else the first synced campaign an event triggered, or else the first one not shown
     * in this session: its view goes into the current activity's content, on the main thread.
     */
    fun showInAppTask(context: Context, sdkInstance: SdkInstance, campaignId: String? = null) = Runnable {
        val cache = InAppManager.getInAppCache(sdkInstance)
        val campaigns = cache.getCampaigns()
        val payload = if (campaignId != null) {
            campaigns.firstOrNull { it.campaignId == campaignId }
        } else {
            campaigns.firstOrNull { cache.getPendingState().contains(it.campaignId) }
                ?: campaigns.firstOrNull { !ActivityTracker.getInstance().isShownInSession(sdkInstance, it.campaignId) }
        }
        if (payload == null) {
            sdkInstance.logger.log { "$tag showInAppTask() : no campaign to show ${campaignId ?: ""}" }
            return@Runnable
        }
        MainThread.getHandler().post { show(sdkInstance, payload) }
    }

    /** An event for a synced campaign triggers it; the trigger stays pending until the campaign shows. */
    fun onEventTask(context: Context, sdkInstance: SdkInstance, event: InAppEvent, pendingState: MutableSet<String>) =
        Runnable {
            pendingState.add(event.getCampaignId())
            showInAppTask(context, sdkInstance, event.getCampaignId()).run()
        }

    private fun fetchCampaigns(context: Context, sdkInstance: SdkInstance) {
        InAppManager.getInAppCache(sdkInstance).setCampaigns(InAppManager.getRepository(context, sdkInstance).fetchCampaigns())
    }

    private fun show(sdkInstance: SdkInstance, payload: CampaignPayload) {
        val activity = InAppModuleManager.getCurrentActivity() ?: return
        val content = activity.window.decorView.findViewById<FrameLayout>(android.R.id.content) ?: return
        val view = TextView(activity).apply {
            text = payload.campaignName
            setTag(payload.campaignId)
        }
        InAppModuleManager.addInAppToViewHierarchy(content, view, payload, false)
        if (view.parent == null) return
        InAppManager.getInAppCache(sdkInstance).getPendingState().remove(payload.campaignId)
        InAppManager.getController(sdkInstance).onCampaignShown(activity, payload)
    }
}
