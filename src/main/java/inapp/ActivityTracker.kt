package inapp

import campaign.CampaignPayload
import core.SdkInstance
import java.util.concurrent.ConcurrentHashMap

/**
 * The campaigns shown while the app is in the foreground, per instance. A campaign shown once is not
 * picked again by a plain show until the app has been in the background.
 */
internal class ActivityTracker private constructor() {

    private val shownCampaigns: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun onCampaignShown(payload: CampaignPayload, sdkInstance: SdkInstance) {
        shownCampaigns.add(key(sdkInstance, payload.campaignId))
    }

    fun isShownInSession(sdkInstance: SdkInstance, campaignId: String) =
        shownCampaigns.contains(key(sdkInstance, campaignId))

    fun onAppBackground() {
        shownCampaigns.clear()
    }

    private fun key(sdkInstance: SdkInstance, campaignId: String) = "${sdkInstance.instanceMeta.instanceId}:$campaignId"

    companion object {
        private val instance = ActivityTracker()

        fun getInstance() = instance
    }
}
