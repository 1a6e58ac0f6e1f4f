package com.calveria.android.collect

import android.content.Context
import com.calveria.android.detection.NativeGuard
import com.calveria.android.internal.NativeUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Senses the session and the app itself: the session id, the signing certificates and APK hash,
 * the device settings, and the native probes for emulators, packers and virtual app containers.
 */
abstract class BaseSensor(
    private val context: Context,
    private val sessionId: String,
    private val nativeUtils: NativeUtils,
    private val settings: CollectorSettings
) {

    fun collectSensors(): List<TaskConfig> {
        if (!NativeUtils.isLoaded()) return emptyList()
        val tag = javaClass.simpleName
        return listOf(
            TaskConfig(tag + '1') {
                entries(
                    "session" to sessionId,
                    "signatures" to ConfigCollector.SignatureCollector(context).collect(),
                    "apk_hash" to (ConfigCollector.TimedFetch(context.packageCodePath, settings.encoder).fetch() ?: "")
                )
            },
            TaskConfig(tag + '2') { ConfigCollector(nativeUtils).ConfigJsonBuilder(settings).build() },
            TaskConfig(tag + '3') {
                val container = NativeGuard.checkAppEnvironment(nativeUtils, context)
                val installer = NativeGuard.queryAppEnvironment(context)
                entries(
                    "emulator" to NativeGuard.probeEmulators(nativeUtils),
                    "packer" to NativeGuard.probeJiagu(nativeUtils),
                    "virtual_app" to "${container.first},${container.second}",
                    "installer" to "${installer.first},${installer.second}"
                )
            }
        )
    }

    private fun entries(vararg values: Pair<String, String>) = ConcurrentHashMap<String, String>().apply {
        values.forEach { (name, value) -> put(nativeUtils.getKeyValue(name), value) }
    }
}
