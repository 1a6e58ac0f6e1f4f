// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
package device

import android.os.Build
import core.SdkInstance

/** The device's attributes the core hands to in-app listeners. */
class DeviceAttributes private constructor(val model: String, val osVersion: Int) {
    companion object {
        fun get(sdkInstance: SdkInstance) = DeviceAttributes(Build.MODEL ?: "", Build.VERSION.SDK_INT)
    }
}
