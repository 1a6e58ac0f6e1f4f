/*
 * Polls the native layer in the background every seven seconds, after an initial seven-second
 * wait, to check for Frida, and notifies an optional listener when it is found. It also supplies a
 * one-entry task list whose task maps a native-provided key to a value fetched through KeyFetcher.
 * When the native library isn't loaded, both the polling check and the task list produce nothing.
 * cancelJob only acts after startMonitoring has assigned the job.
 */
package com.calveria.android.collect

import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.DeviceUtils.FixedThreadPool
import com.calveria.android.keys.KeyFetcher
import com.calveria.android.receiver.ReportListener
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class ProtectionGuard(private val nativeUtils: NativeUtils) {
    private val client = KeyFetcher(nativeUtils)

    /**
     * Any exception from fetchKeyValue becomes an empty string, so the task still yields an entry.
     */
    private suspend fun resolveKeyValue(): String {
        return try {
            client.fetchKeyValue()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Assigned only when startMonitoring passes its enabled check, which is why cancelJob tests
     * isInitialized first.
     */
    private lateinit var job: Job

    /**
     * Exceptions thrown in the monitoring coroutine end it here silently instead of reaching the
     * thread's uncaught-exception handler.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
    }

    private suspend fun loopWithDelay(
        initialDelay: Long,
        interval: Long,
        task: suspend () -> Unit
    ) {
        delay(initialDelay)
        // Runs until the coroutine is cancelled; delay is where cancellation takes effect.
        while (true) {
            task.invoke()
            delay(interval)
        }
    }

    fun cancelJob() {
        if (::job.isInitialized) job.cancel()
    }

    fun loadCacheList(): List<TaskConfig> {
        if (!NativeUtils.isNativeLibraryLoaded()) {
            return emptyList()
        }

        // The task name is the simple class name with '1' appended, giving "ProtectionGuard1".
        return listOf(
            TaskConfig(
                name = className + '1',
                task = {
                    val result = ConcurrentHashMap<String, String>()
                    result[nativeUtils.getKeyValue("")] = resolveKeyValue()
                    result
                }
            )
        )
    }

    fun startMonitoring(
        listener: ReportListener?
    ){
        if (!client.isMonitoringEnabled()) {
            return
        }
        // Each call builds its own single-thread dispatcher for the loop.
        job = CoroutineScope(
            FixedThreadPool(
                1,
                "")
                .asCoroutineDispatcher() + exceptionHandler
        ).launch {
                val interval = 7000L
                loopWithDelay(
                    initialDelay = interval,
                    interval = interval
                ) {
                    // Without the native library the check yields false and polling simply
                    // continues.
                    val fridaFound = if (NativeUtils.isNativeLibraryLoaded()) {
                        nativeUtils.listenForFrida()
                    } else {
                        false
                    }
                    // Stop polling once Frida has been detected
                    if (fridaFound) {
                        listener?.shouldSendSignature()
                        job.cancel()
                    }
                }
            }
    }

    companion object {
        private val className = ProtectionGuard::class.java.simpleName
    }
}
