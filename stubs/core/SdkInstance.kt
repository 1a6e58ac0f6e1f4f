// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
// SdkInstance, its task manager and logger, and InAppEvent: only what the module calls.
package core

import android.os.Handler
import android.os.Looper
import android.util.Log
import sdk.SdkState

/** One instance of the core, as the module sees it. inAppEnabled is the core's switch for the in-app module. */
class SdkInstance(instanceId: String) {
    val instanceMeta = InstanceMeta(instanceId)
    val taskManager = TaskManager()
    val logger = SdkLogger(instanceId)
    val state = SdkState()
    @Volatile
    var inAppEnabled = true
}

class InstanceMeta(val instanceId: String)

/** The core runs its tasks on its worker threads; this stand-in runs them, in order, on the main looper. */
class TaskManager {
    fun submit(task: Runnable) = post(task)

    fun submitAsync(task: Runnable) = post(task)

    fun submitRunnable(task: Runnable) = post(task)

    private fun post(task: Runnable) = Handler(Looper.getMainLooper()).post(task)
}

class SdkLogger(private val instanceId: String) {
    fun log(level: Int = 3, throwable: Throwable? = null, message: () -> String) {
        Log.println(if (level == 1) Log.ERROR else Log.DEBUG, "Core_$instanceId",
            message() + (throwable?.let { " " + Log.getStackTraceString(it) } ?: ""))
    }
}

/** An event the core hands to the in-app module, for one campaign. */
class InAppEvent(private val id: String) {
    fun getCampaignId(): String = id
}
