package inapp

import android.content.Context
import core.SdkInstance

/**
 * Persists the instance's campaign statuses (InAppStorage) to its preferences file when the app pauses.
 */
internal class InAppStorageProvider(private val sdkInstance: SdkInstance) {

    fun onPause(context: Context) {
        val editor = context.getSharedPreferences(
            "inapp_status_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE
        ).edit()
        InAppManager.getController(sdkInstance).getStorage().getStatuses().forEach { (campaignId, status) ->
            editor.putString(campaignId, status.name)
        }
        editor.apply()
    }
}
