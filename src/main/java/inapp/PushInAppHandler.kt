package inapp

import android.content.Context
import android.os.Bundle
import core.SdkInstance

/**
 * Shows the campaign a push names (key inapp_campaign_id), whether or not it was shown before.
 */
internal class PushInAppHandler(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_6.6.1_PushInAppHandler"

    fun handle(context: Context, pushPayload: Bundle) {
        val campaignId = pushPayload.getString(KEY_CAMPAIGN_ID)
        if (campaignId.isNullOrBlank()) {
            sdkInstance.logger.log { "$tag handle() : no in-app campaign in the push" }
            return
        }
        sdkInstance.taskManager.submit(InAppTasks.showInAppTask(context, sdkInstance, campaignId))
    }

    companion object {
        const val KEY_CAMPAIGN_ID = "inapp_campaign_id"
    }
}
