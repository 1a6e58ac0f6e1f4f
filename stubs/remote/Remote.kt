// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
// RemoteSource also stands in for the core's in-app backend: it answers with the campaigns published for
// the instance (publish), and nothing goes over the network.
package remote

import android.content.SharedPreferences
import campaign.CampaignPayload
import core.SdkInstance
import java.util.concurrent.ConcurrentHashMap

class RemoteSource(private val sdkInstance: SdkInstance, val localSource: LocalSource) {
    fun fetchCampaigns(): List<CampaignPayload> = published[sdkInstance.instanceMeta.instanceId].orEmpty()

    companion object {
        private val published = ConcurrentHashMap<String, List<CampaignPayload>>()

        fun publish(instanceId: String, campaigns: List<CampaignPayload>) {
            published[instanceId] = campaigns
        }
    }
}

class LocalSource(val sdkInstance: SdkInstance, val localStorage: SharedPreferences)
