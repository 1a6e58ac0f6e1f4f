package inapp

import core.SdkInstance

/**
 * Replays, once the controller is active again, the events buffered in the event store while it was paused.
 */
class InAppLifecycleHandler {

    fun onResume(sdkInstance: SdkInstance) {
        val activity = InAppModuleManager.getCurrentActivity() ?: return
        val eventStore = InAppManager.getInAppCache(sdkInstance).getEventStore()
        val buffered = eventStore.toList()
        eventStore.clear()
        val controller = InAppManager.getController(sdkInstance)
        buffered.forEach { controller.onEvent(activity, it) }
    }
}
