// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
package listeners

import models.LifecycleData

/** Told when a campaign sync asked through the core has finished. */
fun interface SyncListener {
    fun onSyncSuccess()
}

/** The app's listener for in-app shows and dismissals, registered through the core. */
interface InAppLifecycleListener {
    fun onShow(data: LifecycleData)

    fun onDismiss(data: LifecycleData)
}
