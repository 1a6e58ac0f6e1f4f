/*
 * Gathers app-identity data in three ways. SignatureCollector joins the digests of the app's
 * signing certificates. TimedFetch computes an APK signature hash under an 8000 ms limit.
 * ConfigJsonBuilder serializes the values from FetchProviderTask into JSON and stores them under a
 * key from nativeUtils. Signature and APK-hash failures become empty strings rather than
 * exceptions.
 */
package com.calveria.android.collect

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.calveria.android.crypto.DigestEncoder
import com.calveria.android.detection.NativeGuard
import com.calveria.android.internal.DeviceUtils
import com.calveria.android.internal.NativeUtils
import com.calveria.android.logging.ErrorLogger
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

internal class ConfigCollector(
    private val nativeUtils: NativeUtils
) {

    /** Joins the digests of the app's signing certificates with commas. */
    class SignatureCollector(private val context: Context) {
        /**
         * On API 28 and later it reads apkContentsSigners. When those are null, or on older
         * versions, it falls back to the GET_SIGNATURES list. A failure in the newer lookup is
         * reported and returns an empty string at once, without trying the fallback.
         */
        fun collect(): String {
            val hashes = mutableListOf<String>()
            return runCatching {
                val signers = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                        val pm = context.packageManager
                        val pkg = context.packageName
                        runCatching {
                            pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
                                .signingInfo?.apkContentsSigners
                        }.onFailure {
                            ErrorLogger.getInstance(TAG).report(it)
                            // runCatching and onFailure are inline, so this return exits collect
                            // itself, not just the lambda.
                            return ""
                        }.getOrNull()
                    }

                    else -> null
                } ?: run {
                    val pm = context.packageManager
                    val pkg = context.packageName
                    pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures
                }

                signers?.forEach { sig ->
                    val hex = NativeGuard.digestHex(sig.toByteArray(), TAG)
                    // Empty digests are dropped, so the joined text holds only non-empty entries.
                    if (!TextUtils.isEmpty(hex)) {
                        hashes.add(hex)
                    }
                }
                // With null or no signers, nothing is added and the result is an empty string.
                TextUtils.join(",", hashes)
            }.getOrElse {
                ErrorLogger.getInstance(TAG).report(it)
                ""
            }
        }
    }

    /** Runs [InnerFetch] with a time limit and yields an empty string on any exception. */
    class TimedFetch(
        private val apkPath: String,
        private val digestEncoder: DigestEncoder
    ) {
        class InnerFetch(
            private val apkPath: String,
            private val digestEncoder: DigestEncoder
        ) {
            fun fetch() =
                DeviceUtils.getApkSignatureHash(apkPath, digestEncoder)
        }

        suspend fun fetch(): String? =
            try {
                // Any exception from the hash lookup yields an empty string, so this path never
                // returns null despite the nullable type.
                withTimeout(8000L) { InnerFetch(apkPath, digestEncoder).fetch() }
            } catch (e: Exception) {
                ""
            }
    }

    /**
     * Declared inner so that build can reach the outer nativeUtils for the result key.
     */
    inner class ConfigJsonBuilder(
        private val settings: CollectorSettings
    ) {
        suspend fun build(): ConcurrentHashMap<String, String> {
            val result = ConcurrentHashMap<String, String>()
            val timeoutMs = 10000L

            // Running with the caller's own coroutineContext keeps the current dispatcher, and
            // timeoutMs is passed along to the fetch.
            val fetched = withContext(coroutineContext) {
                FetchProviderTask(settings, timeoutMs).fetch()
            }

            // The fetched values are copied with toMap, wrapped in a JSONObject, and stored as a
            // single string entry.
            val json = JSONObject(fetched.toMap())
            result[nativeUtils.getKeyValue("")] = json.toString()

            return result
        }
    }

    private companion object {
        /**
         * Serves as the error-reporting tag and is also passed to digestHex.
         */
        private val TAG: String = ConfigCollector::class.java.simpleName
    }
}
