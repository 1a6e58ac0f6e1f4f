/*
 * Collects device storage sizes and returns them as a JSON string of gigabyte figures with two
 * decimals. getInfo moves the work onto the IO dispatcher. On Android 8 and later, four concurrent
 * jobs under a supervisorScope read the primary volume's totals from StorageStatsManager, the data
 * partition size from StatFs, and the summed size of the configured paths; each job falls back to
 * 0 on failure or timeout. Older releases read StatFs for the root and data partitions directly.
 * Any failure the inner handlers do not catch is logged and yields an empty string.
 */
package com.calveria.android.storage

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import com.calveria.android.logging.ErrorLogger
import java.io.File
import java.text.DecimalFormat
import java.util.LinkedList
import java.util.Locale
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps only the Context for system service lookups and a fixed path array, so each getInfo call
 * recomputes every figure.
 */
internal class StorageReporter(private val context: Context) {
    /**
     * Three paths, each passed through decodeString at construction; only totalPathSize reads
     * them.
     */
    private val paths = arrayOf(
        decodeString(""),
        decodeString(""),
        decodeString(""),
    )

    /**
     * Adds directorySize for each existing path and counts missing ones as 0; any throwable during
     * the sum discards partial totals and returns 0.
     */
    private fun totalPathSize(): Long {
        return try {
            paths.sumOf {
                val file = File(it)
                if (file.exists()) directorySize(file) else 0
            }
        } catch (_: Throwable) {
            0L
        }
    }

    /**
     * Suspends until loadInfo finishes, using the context given to the constructor.
     */
    suspend fun getInfo(): String {
        return loadInfo(context)
    }

    /**
     * withContext(Dispatchers.IO) keeps the blocking StatFs calls and the file walk off the
     * caller's thread.
     */
    private suspend fun loadInfo(context: Context): String = withContext(Dispatchers.IO) {
        return@withContext try {
            val result = JSONObject()
            // fsSystem is read only in the pre-Android 8 branches, so on newer releases
            // systemTotal and systemFree stay 0 and the total and free keys reflect the data
            // volume alone.
            val fsSystem = StatFs(Environment.getRootDirectory().absolutePath)
            val fsData = StatFs(Environment.getDataDirectory().absolutePath)

            var systemTotal = 0L
            var systemFree = 0L
            var dataTotal = 0L
            var dataFree = 0L

            var userStorageTotal = 0L
            var preloadAppsUsage = 0L

            //Android 8 +
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                // Only the first non-null volume is inspected
                for (volume in storageManager.storageVolumes) {
                    if (volume == null) continue
                    // If the first non-null volume is not primary, the break below leaves all four
                    // figures at 0.
                    if (volume.isPrimary) {
                        val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                        // supervisorScope returns only after all four children finish, so the
                        // shared vars are set before formatting reads them, and one child's
                        // failure does not cancel its siblings.
                        supervisorScope {
                            launch(Dispatchers.IO){
                                try {
                                    // A timeout throws TimeoutCancellationException, which the
                                    // catch below handles like any other exception, leaving 0.
                                    dataTotal = withTimeout(5000L) {
                                        storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT)
                                    }
                                }
                                catch (e: java.lang.Exception) {
                                    ErrorLogger.getInstance().logError(e, "DISKSPACE TOTAL")
                                    dataTotal = 0L
                                }
                            }
                            launch (Dispatchers.IO){
                                try {
                                    dataFree = withTimeout(5000L) {
                                        storageStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
                                    }
                                }
                                catch (e: java.lang.Exception) {
                                    ErrorLogger.getInstance().logError(e, "DISKSPACE FREE")
                                    dataFree = 0L
                                }
                            }
                            launch (Dispatchers.IO){
                                try {
                                    userStorageTotal = withTimeout(5000L) {
                                        // blockCount is widened to Long before multiplying, so
                                        // 2,000,000 blocks of 4096 bytes give 8,192,000,000
                                        // without Int overflow.
                                        fsData.blockCount.toLong() * fsData.blockSize
                                    }
                                }
                                catch (e: java.lang.Exception) {
                                    ErrorLogger.getInstance().logException(e)
                                    userStorageTotal = 0L
                                }
                            }
                            launch (Dispatchers.IO){
                                try {
                                    preloadAppsUsage = withTimeout(5000L) {
                                        totalPathSize()
                                    }
                                }
                                catch (e: java.lang.Exception) {
                                    ErrorLogger.getInstance().logException(e)
                                    preloadAppsUsage = 0L
                                }
                            }
                        }
                    }
                    break
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The Long getters exist from API 18, which is why this branch is split from the
                // Int-based one below.
                systemTotal = fsSystem.blockCountLong * fsSystem.blockSizeLong
                systemFree = fsSystem.availableBlocksLong * fsSystem.blockSizeLong

                dataTotal = fsData.blockCountLong * fsData.blockSizeLong
                dataFree = fsData.availableBlocksLong * fsData.blockSizeLong

                // Same product as dataTotal, computed through the Int getters widened to Long.
                userStorageTotal = fsData.blockCount.toLong() * fsData.blockSize
                preloadAppsUsage = totalPathSize()
            } else {
                systemTotal = fsSystem.blockCount.toLong() * fsSystem.blockSize
                systemFree = fsSystem.availableBlocks.toLong() * fsSystem.blockSize

                dataTotal = fsData.blockCount.toLong() * fsData.blockSize
                dataFree = fsData.availableBlocks.toLong() * fsData.blockSize

                userStorageTotal = fsData.blockCount.toLong() * fsData.blockSize
                preloadAppsUsage = totalPathSize()
            }

            // The English locale fixes the decimal point, and the default grouping adds commas, so
            // 1234.5 becomes "1,234.50".
            val format = DecimalFormat.getNumberInstance(Locale.ENGLISH).apply {
                minimumFractionDigits = 2
                maximumFractionDigits = 2
            }

            // Decimal gigabytes: 64,000,000,000 bytes divided by 1,000,000,000 formats as "64.00".
            val div = 1000f.pow(3)
            val deviceStorageTotal = format.format(((systemTotal + dataTotal) / div).toDouble())
            val deviceStorageFree = format.format(((systemFree + dataFree) / div).toDouble())
            // Stays "error" if formatting throws, so the key is still written.
            var strUserStorageTotal = "error"
            try {
                strUserStorageTotal = format.format((userStorageTotal / div).toDouble())
            }
            catch (_: Throwable){}

            var strPreloadAppsUsage = "error"
            try {
                strPreloadAppsUsage = format.format((preloadAppsUsage / div).toDouble())
            }
            catch (_: Throwable){}

            // A JSONException here is logged but the object built so far is still returned.
            try {
                result.put("total", deviceStorageTotal)
                result.put("free", deviceStorageFree)
                result.put("user_storage_total", strUserStorageTotal)
                result.put("preload_apps_usage", strPreloadAppsUsage)
            }
            catch (e: JSONException) {
                ErrorLogger.getInstance().logError(e, "DISKSPACE JSON ERROR")
            }

            return@withContext result.toString()
        } catch (e: Throwable) {
            // Reached from StatFs construction or other uncaught failures; callers receive an
            // empty string instead of an exception.
            ErrorLogger.getInstance().logError(e, "DISKSPACE ERROR")
            ""
        }
    }

    companion object {
        /**
         * Returns 0 for a missing file, the file length for a non-directory, and 0 if anything
         * throws mid-walk.
         */
        private fun directorySize(dir: File): Long {
            return try {
                if (!dir.exists()) return 0
                if (!dir.isDirectory) return dir.length()

                // Used as a FIFO queue: removeAt(0) takes the oldest entry, so the walk is
                // breadth-first.
                val sizeStack = LinkedList<File>()
                sizeStack.add(dir)
                var totalSize: Long = 0

                while (sizeStack.isNotEmpty()) {
                    val item = sizeStack.removeAt(0)
                    if (!item.exists()) continue

                    // listFiles returns null for unreadable directories, which are skipped rather
                    // than aborting the walk.
                    val subFiles = item.listFiles() ?: continue
                    for (subFile in subFiles) {
                        // Every entry's length is added, directories included, before a directory
                        // is queued for its own children.
                        totalSize += subFile.length()
                        if (subFile.isDirectory) {
                            sizeStack.add(subFile)
                        }
                    }
                }

                totalSize

            } catch (_: Throwable) {
                0L
            }
        }

        // Each character is XORed with a fixed key
        fun decodeString(input: String) = input.map { it.code xor 0x8F0C }.map { it.toChar() }.joinToString("")
    }

}
