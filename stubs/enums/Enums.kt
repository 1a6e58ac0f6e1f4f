// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
package enums

enum class CampaignStatus { SHOWN }

enum class LifecycleType { SHOWN, DISMISS }
