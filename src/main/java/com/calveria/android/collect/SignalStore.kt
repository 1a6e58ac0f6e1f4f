package com.calveria.android.collect

import android.content.Context
import com.calveria.android.internal.NativeUtils
import com.calveria.android.logging.ErrorLogger
import com.calveria.android.storage.DeviceIdProvider
import com.calveria.android.storage.StunProber
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The device signals of a session: [load] runs every collector's tasks at once, each on its dispatcher within
 * its timeout, and gives the values they gathered; a task that fails or runs out of time gives none.
 */
class SignalStore(
    cache: ConcurrentMap<String, Any>,
    context: Context,
    sessionId: String,
    nativeUtils: NativeUtils,
    settings: CollectorSettings,
    locationMonitor: LocationMonitor,
    guard: ProtectionGuard
) : BaseStore(cache) {

    private val collectors: List<() -> List<TaskConfig>> = listOf(
        ConfigCollector2(context, locationMonitor, TAG, nativeUtils)::buildCollectorTasks,
        BaseCollectorImpl(context, nativeUtils)::collectInfo,
        EntryCollector(DeviceIdProvider(context), nativeUtils)::collectEntries,
        locationMonitor::collectLocationInfo,
        guard::loadCacheList,
        ReportCollector(context, nativeUtils, StunProber())::collectReports,
        SessionCollector(context, sessionId, nativeUtils, settings)::collectSensors
    )

    override suspend fun fetchValues(): ConcurrentMap<String, Any> = coroutineScope {
        val values = java.util.concurrent.ConcurrentHashMap<String, Any>()
        for (config in collectors.flatMap { it() }) {
            launch(config.dispatcher) {
                try {
                    withTimeoutOrNull(config.timeout) { config.run() }?.let { values.putAll(it) }
                } catch (e: Exception) {
                    ErrorLogger.getInstance(TAG).log(e)
                }
            }
        }
        values
    }

    private companion object {
        private val TAG: String = SignalStore::class.java.simpleName
    }
}
