/*
 * Builds the list of collection tasks. When the native library is not loaded it returns an empty
 * list. Otherwise it returns a single task, named by the class's simple name plus one key-derived
 * character. That task maps a key from the native layer to the identifier resolved by
 * DeviceIdProvider.
 */
package com.calveria.android.collect

import com.calveria.android.internal.NativeUtils
import com.calveria.android.storage.DeviceIdProvider
import java.util.concurrent.ConcurrentHashMap

internal class EntryCollector(
    private val idProvider: DeviceIdProvider,
    private val nativeUtils: NativeUtils
) {

    fun collectEntries(): List<TaskConfig> {
        // Returning early means no task, and so no getKeyValue call, exists without the native
        // library.
        if (!NativeUtils.isLibraryLoaded()) return ArrayList()

        return listOf(
            TaskConfig(
                name = "$TAG" + (xorKeys[0] xor 0x4114E05DL).toInt().toChar(),
                task = {
                    val key = nativeUtils.getKeyValue("")
                    ConcurrentHashMap<String, String>().apply {
                        // fetchId is a suspend function, so this lambda must run in a suspending
                        // context. The map always holds exactly one entry, and it holds a
                        // placeholder string rather than an identifier when lookup fails.
                        put(key, idProvider.fetchId())
                    }
                }
            )
        )
    }

companion object {
    private val xorKeys = longArrayOf(
    1091887212L,
    553695699L,
    34521357L,
    1485641980L,
    1547361501L,
    806646266L
)
    private val TAG: String = EntryCollector::class.java.simpleName

    // Decodes an encoded string literal character by character.
    @JvmStatic
    fun decrypt(s: String): String {
        val sb = StringBuilder()
        val key = (xorKeys[3] xor 0x588D0483L).toInt()
        val modulus = (0x30148E05L xor xorKeys[5]).toInt()
        var i = (xorKeys[2] xor 0x20EC10DL).toInt()
        while (i < s.length) {
            sb.append((i % modulus xor (key xor s[i].code)).toChar())
            i++
        }
        return sb.toString()
    }
}
}
