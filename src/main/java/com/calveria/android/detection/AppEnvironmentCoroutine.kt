package com.calveria.android.detection

import android.content.Context
import android.util.Pair
import com.calveria.android.internal.NativeUtils
import kotlinx.coroutines.CoroutineScope

/**
 * Whether the app runs inside a virtual app container: the native library finds one, or the app's data folder
 * is not its own package's. Gives that flag and the data folder.
 */
internal class AppEnvironmentCoroutine(
    private val context: Context,
    private val nativeUtils: NativeUtils
) : suspend (CoroutineScope) -> Pair<Boolean, String> {

    override suspend fun invoke(scope: CoroutineScope): Pair<Boolean, String> {
        val dataDir = context.applicationInfo.dataDir ?: ""
        val foreign = !dataDir.contains(context.packageName)
        return Pair(nativeUtils.isGboxDetected() || foreign, dataDir)
    }
}
