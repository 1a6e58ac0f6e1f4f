// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
package logging

import android.util.Log

object Logger {
    fun print(level: Int = 3, throwable: Throwable? = null, message: () -> String) {
        Log.println(if (level == 1) Log.ERROR else Log.DEBUG, "Core", message() + (throwable?.let { " $it" } ?: ""))
    }
}
