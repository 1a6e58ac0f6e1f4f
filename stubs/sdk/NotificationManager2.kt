// Stand-in for the SDK core that loads the in-app module (inapp/); the core is not in this tree.
// The core's facade over an instance's state and storage files.
package sdk

import android.content.Context
import android.content.SharedPreferences
import core.SdkInstance

object NotificationManager2 {
    fun getSdkState(sdkInstance: SdkInstance): SdkState = sdkInstance.state

    fun getDeviceStorage(context: Context, sdkInstance: SdkInstance): SharedPreferences =
        context.getSharedPreferences("core_device_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)

    fun getLocalStorage(context: Context, sdkInstance: SdkInstance): SharedPreferences =
        context.getSharedPreferences("core_local_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)
}

/** Whether the core has finished initialising the instance. */
class SdkState {
    @Volatile
    private var initialised = false

    fun isInitialised() = initialised

    fun setInitialised(value: Boolean) {
        initialised = value
    }
}
