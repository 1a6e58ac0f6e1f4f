package com.calveria.android.collect

import android.content.Context
import com.calveria.android.internal.NativeUtils
import com.calveria.android.storage.AppSetIdCollector
import com.calveria.android.storage.StorageReporter
import com.calveria.android.storage.StunProber
import java.util.concurrent.ConcurrentHashMap

/** Reports the device's storage figures, its public address as a STUN server sees it, and its App Set ID. */
abstract class BaseReporter(
    private val context: Context,
    private val nativeUtils: NativeUtils,
    private val stunProber: StunProber
) {

    fun collectReports(): List<TaskConfig> {
        if (!NativeUtils.isLoaded()) return emptyList()
        val tag = javaClass.simpleName
        return listOf(
            TaskConfig(tag + '1') { entry("storage", StorageReporter(context).getInfo()) },
            TaskConfig(tag + '2') { entry("stun", stunProber.toJson().toString()) },
            TaskConfig(tag + '3') { entry("app_set_id", AppSetIdCollector(context).collect().toString()) }
        )
    }

    private fun entry(name: String, value: String) =
        ConcurrentHashMap<String, String>().apply { put(nativeUtils.getKeyValue(name), value) }
}
