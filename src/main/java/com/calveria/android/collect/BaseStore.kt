/*
 * Wraps a concurrent map that the caller supplies as cache. Subclasses supply fresh values through
 * fetchValues, which load runs on the IO dispatcher while blocking the calling thread.
 */
package com.calveria.android.collect

import kotlinx.coroutines.Dispatchers
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.runBlocking

/**
 * Holds a concurrent map and loads fresh values through [fetchValues] in a blocking call.
 */
abstract class BaseStore(store: ConcurrentMap<String, Any>?) {
    /**
     * A null store throws IllegalArgumentException here, at construction.
     */
    val cache: ConcurrentMap<String, Any> = requireNotNull(store) { decodeString("") }

    abstract suspend fun fetchValues(): ConcurrentMap<String, Any>

    fun load(): ConcurrentMap<String, Any> {
        val loader = runBlocking(Dispatchers.IO) { fetchValues() }
        return loader
    }

    fun mergeFrom(other: ConcurrentMap<String, Any>) {
        // Keys already in cache take the values from other.
        cache.putAll(other)
    }

    companion object {
        @JvmStatic
        fun decodeString(s: String): String {
            return buildString {
                var i = 0
                while (i < s.length) {
                    append((s[i].code xor 2951).toChar())
                    i++
                }
            }
        }
    }
}
