// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
package models

import android.app.Activity
import device.DeviceAttributes
import org.json.JSONObject

class CampaignData(val campaignId: String, val campaignName: String, val campaignContext: JSONObject)

class ContextData(val campaignData: CampaignData, val deviceAttributes2: DeviceAttributes)

class LifecycleData(val activity: Activity, val data: ContextData)

/** A campaign the app shows itself; the app reports the show through the core. */
class SelfHandledData(val campaignData: CampaignData)
