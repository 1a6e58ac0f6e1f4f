package com.calveria.android.keys

import com.calveria.android.internal.NativeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the SDK's key value from the native library, and tells whether its native watch can run. */
class KeyFetcher(private val nativeUtils: NativeUtils) {

    suspend fun fetchKeyValue(): String = withContext(Dispatchers.IO) {
        nativeUtils.getKeyValue(KeyFetcher::class.java.simpleName)
    }

    fun isMonitoringEnabled(): Boolean = NativeUtils.isLoaded()
}
