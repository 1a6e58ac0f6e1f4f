// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
// InAppCache (the core's per-instance in-app state) and InAppRepository (its data access).
package repository

import campaign.CampaignPayload
import core.InAppEvent
import core.SdkInstance
import inapp.ScreenState
import listeners.InAppLifecycleListener
import local.ContextualStorage
import remote.RemoteSource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class InAppCache {
    private val listeners = CopyOnWriteArrayList<InAppLifecycleListener>()
    private val eventStore = CopyOnWriteArrayList<InAppEvent>()
    private val pendingState: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile
    private var campaigns: List<CampaignPayload> = emptyList()
    @Volatile
    private var screenState = ScreenState(null, -1)
    @Volatile
    private var showInAppCalled = false

    fun getListeners(): MutableList<InAppLifecycleListener> = listeners

    /** Events that came while the in-app controller was paused. */
    fun getEventStore(): MutableList<InAppEvent> = eventStore

    fun setShowInAppCalled(called: Boolean) {
        showInAppCalled = called
    }

    fun getScreenState() = screenState

    fun setScreenState(state: ScreenState) {
        screenState = state
    }

    fun getCampaigns() = campaigns

    fun setCampaigns(list: List<CampaignPayload>) {
        campaigns = list
    }

    fun getActiveCampaignIds(): Set<String> = campaigns.mapTo(HashSet()) { it.campaignId }

    /** Ids of the campaigns an event triggered that have not shown yet. */
    fun getPendingState(): MutableSet<String> = pendingState
}

internal class InAppRepository(
    val contextualStorage: ContextualStorage,
    private val remoteSource: RemoteSource,
    private val sdkInstance: SdkInstance,
) {
    fun isSyncAllowed() = sdkInstance.inAppEnabled

    /** The core's repository flushes its local caches here; this one holds none. */
    fun onPause() {}

    fun fetchCampaigns() = remoteSource.fetchCampaigns()
}
