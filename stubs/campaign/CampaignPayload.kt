// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
package campaign

import org.json.JSONObject

/** A campaign as the core's backend sends it. */
class CampaignPayload(val campaignId: String, val campaignName: String, val campaignContext: JSONObject)
