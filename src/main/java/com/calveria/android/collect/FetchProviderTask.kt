package com.calveria.android.collect

import com.calveria.android.internal.DeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Reads the device settings named in [settings] from the settings provider, within [timeoutMs]. */
class FetchProviderTask(private val settings: CollectorSettings, private val timeoutMs: Long) {

    suspend fun fetch(): Map<String, String> = withTimeoutOrNull(timeoutMs) {
        withContext(Dispatchers.IO) {
            val context = settings.context
            settings.globalKeys.associateWith { DeviceUtils.getGlobalString(context, it) ?: "" } +
                settings.secureKeys.associateWith { DeviceUtils.getSecureString(context, it) ?: "" }
        }
    } ?: emptyMap()
}
