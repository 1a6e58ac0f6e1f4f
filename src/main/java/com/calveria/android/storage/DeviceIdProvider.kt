/*
 * Resolves a device identifier on the default dispatcher within a three-second limit, picking its
 * source by what the device offers. When DeviceUtils reports GMS, it reads from ProbeResult.
 * Otherwise, if the reflection class and an advertising ID provider are present, it waits up to
 * three seconds on the AndroidX advertising ID future. Failing both, it tries ProbeResult once
 * more. Empty IDs and logged failures come back as "error".
 */
package com.calveria.android.storage

import android.content.Context
import com.calveria.android.ProbeResult
import com.calveria.android.internal.DeviceUtils
import com.calveria.android.logging.ErrorLogger
import androidx.ads.identifier.AdvertisingIdClient
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class DeviceIdProvider(
    val context: Context
) {

    suspend fun fetchId(): String = withContext(Dispatchers.Default) {
        try {
            // A timeout exception escaping this block is caught by the outer catch and also
            // becomes "error", without being logged.
            withTimeout(FETCH_TIMEOUT_MS) {
                try {
                    val id = if (DeviceUtils.isGmsAvailable(context)) {
                        ProbeResult.fromContext(context).readId()
                            .takeIf { it.isNotEmpty() } ?: "error"
                    } else if (DeviceUtils.isReflectionClassPresent() && AdvertisingIdClient.isAdvertisingIdProviderAvailable(context)) {
                        AdvertisingIdClient.getAdvertisingIdInfo(context).get(
                            FUTURE_TIMEOUT_MS,
                            TimeUnit.MILLISECONDS
                        ).id
                            .takeIf { it.isNotEmpty() } ?: "error"
                    } else {
                        // Only this fallback branch reports failure as "disabled", and it does so
                        // without logging.
                        try {
                            ProbeResult.fromContext(context).readId()
                        } catch (e: Exception) {
                            "disabled"
                        }
                    }
                    id
                } catch (e: Exception) {
                    ErrorLogger.getInstance().log(e)
                    "error"
                }
            }
        } catch (e: Exception) {
            "error"
        }
    }

companion object {
    private const val FETCH_TIMEOUT_MS = 3000L
    private const val FUTURE_TIMEOUT_MS = 3000L

    private val xorKeys = longArrayOf(
    2044911445L,
    1119793491L,
    1157324793L,
    784237632L
)

    // Decodes an encoded string literal character by character.
    @JvmStatic
    fun decrypt(s: String): String {
        val sb = StringBuilder()
        val key = (xorKeys[1] xor 0x42BE830DL).toInt()
        val modulus = (0x2EBE7BBFL xor xorKeys[3]).toInt()
        var i = (xorKeys[0] xor 0x79E2DF55L).toInt()
        while (i < s.length) {
            sb.append((i % modulus xor (key xor s[i].code)).toChar())
            i++
        }
        return sb.toString()
    }
}
}
