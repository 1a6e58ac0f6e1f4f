package inapp

import android.content.Context
import core.SdkInstance
import models.CampaignData

/**
 * Keeps the data of the campaign last shown for an instance in its preferences file.
 */
internal object CampaignDataStore {

    fun update(context: Context, sdkInstance: SdkInstance, data: CampaignData) {
        context.getSharedPreferences("inapp_campaign_data_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)
            .edit()
            .putString("campaign_id", data.campaignId)
            .putString("campaign_name", data.campaignName)
            .putString("campaign_context", data.campaignContext.toString())
            .apply()
    }
}
