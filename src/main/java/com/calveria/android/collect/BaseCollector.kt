/*
 * Supplies a single task that records how many media-store images fall in one external-storage
 * bucket, and supplies it only when the native library reports it is loaded. The task stores that
 * count as text in a concurrent map, under a key from nativeUtils.getKeyValue. The strings the
 * code needs are produced at run time by decodeString.
 */
package com.calveria.android.collect

import android.content.Context
import android.database.Cursor
import android.os.Environment
import android.provider.MediaStore
import com.calveria.android.internal.DeviceUtils
import com.calveria.android.internal.NativeUtils
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** Base collector; provides a task that counts matching images in the media store. */

abstract class BaseCollector(
    val context: Context,
    val nativeUtils: NativeUtils
) {

    /**
     * Returns an empty list when the native library is not loaded, so callers get no task rather
     * than one that calls into it.
     */
    fun collectInfo(): List<TaskConfig> {
        if (!NativeUtils.isLoaded()) {
            return emptyList()
        }

        return listOf(
            TaskConfig(
                name = TAG + "",
                task = {
                    ConcurrentHashMap<String, String>().apply {
                        set(nativeUtils.getKeyValue(""), queryImageCount(context))
                    }
                }
            )
        )
    }

    /**
     * A missing permission, or any exception from the query, returns a decoded fallback string
     * instead of a count.
     */
    private fun queryImageCount(context: Context): String {
        val neededPermission = decodeString("")
        if (!DeviceUtils.hasPermission(context, neededPermission)) return decodeString("")

        return try {
            val bucketPath = (Environment.getExternalStorageDirectory().toString() + decodeString(""))
                .lowercase(Locale.getDefault())
            // The selection matches on this hash, which is computed from the path string after it
            // is lowercased in the default locale.
            val bucketId = bucketPath.hashCode().toString()

            val projection = arrayOf(decodeString(""))
            val selection = decodeString("")
            val selectionArgs = arrayOf(bucketId)

            val cursor: Cursor? = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null
            )
            // A null cursor leaves count null, so toString gives the text "null" rather than a
            // number.
            val count = cursor?.count
            cursor?.close()
            count.toString()
        } catch (e: Exception) {
            decodeString("")
        }
    }

    companion object Marker {
        private val TAG: String = BaseCollector::class.java.simpleName

        @JvmStatic
        fun decodeString(s: String): String {
            return buildString {
                var i = 0
                while (i < s.length) {
                    // Each character code is XORed with a fixed value, so applying the function
                    // twice restores the input.
                    append((s[i].code xor 28619).toChar())
                    i++
                }
            }
        }
    }
}
