package inapp

import core.SdkInstance
import enums.CampaignStatus
import java.util.concurrent.ConcurrentHashMap

/**
 * Per-instance store of the last status of each campaign (SHOWN once shown or self-handled shown).
 * InAppStorageProvider writes it to the instance's preferences on pause.
 */
class InAppStorage(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_6.6.1_InAppStorage"

    private val statuses = ConcurrentHashMap<String, CampaignStatus>()

    fun updateStatus(campaignId: String, status: CampaignStatus) {
        statuses[campaignId] = status
        sdkInstance.logger.log { "$tag updateStatus() : $campaignId $status" }
    }

    fun getStatuses(): Map<String, CampaignStatus> = HashMap(statuses)
}
