// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
package threading

import android.os.Handler
import android.os.Looper

object MainThread {
    fun getHandler() = Handler(Looper.getMainLooper())
}
