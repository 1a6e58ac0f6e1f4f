// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
package lifecycle

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/** The core tells these listeners when the app goes to the background (no activity started any more). */
object LifecycleManager {
    private val backgroundListeners = CopyOnWriteArrayList<(Context) -> Unit>()

    fun addBackgroundListener(listener: (Context) -> Unit) {
        backgroundListeners.add(listener)
    }

    fun onAppBackground(context: Context) {
        backgroundListeners.forEach { it(context) }
    }
}
