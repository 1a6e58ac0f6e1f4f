// Stand-in for the logger of the SDK core that core/api/ApiUtils.kt belongs to; the core is not in this tree.
package kt

import android.util.Log

object Logger {
    fun log(level: Int = 3, throwable: Throwable? = null, message: () -> String) {
        Log.println(if (level == 1) Log.ERROR else Log.DEBUG, "Core", message() + (throwable?.let { " $it" } ?: ""))
    }
}
