package com.calveria.android.detection

import android.content.Context
import android.util.Pair
import kotlinx.coroutines.CoroutineScope

/** Whether the app was installed by a store: that flag and the installing package (empty when side-loaded). */
internal class AppEnvironmentQuery(private val context: Context) : suspend (CoroutineScope) -> Pair<Boolean, String> {

    @Suppress("DEPRECATION")
    override suspend fun invoke(scope: CoroutineScope): Pair<Boolean, String> {
        val installer = try {
            context.packageManager.getInstallerPackageName(context.packageName)
        } catch (e: IllegalArgumentException) {
            null
        }
        return Pair(installer != null, installer ?: "")
    }
}
