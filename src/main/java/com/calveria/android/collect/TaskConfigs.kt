@file:JvmName("TaskConfigs")

package com.calveria.android.collect

import java.util.concurrent.ConcurrentMap
import kotlin.coroutines.Continuation

/** A collector's task, with the default timeout and dispatcher of [TaskConfig]. */
@Suppress("UNCHECKED_CAST")
fun TaskConfig(name: String, task: suspend () -> ConcurrentMap<String, String>): TaskConfig =
    TaskConfig(name, 0L, null, task as Function1<Continuation<ConcurrentMap<String, Any>>, Any?>, 0)

/** Runs the task and gives the values it gathered. */
@Suppress("UNCHECKED_CAST")
suspend fun TaskConfig.run(): ConcurrentMap<String, Any> =
    (task as suspend () -> ConcurrentMap<String, Any>).invoke()
