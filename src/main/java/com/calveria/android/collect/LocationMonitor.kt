/*
 * Tracks the device location and whether it comes from a mock provider, and reports it as a
 * collection task. The constructor picks a fused provider when GMS is present, else a legacy one,
 * and registers itself as the listener. collectLocationInfo returns one suspend task that starts
 * updates and records the last fix in a signal map. Provider callbacks arrive in getLocation,
 * which compares mock status with the previous fix and may stop updates. lastLocation is shared by
 * all three paths and is read and written without locking.
 */
package com.calveria.android.collect

import android.content.Context
import android.location.Location
import android.os.Build
import com.calveria.android.Shield
import com.calveria.android.internal.DeviceUtils
import com.calveria.android.internal.NativeUtils
import com.calveria.android.logging.ErrorLogger
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class LocationMonitor(
    private val context: Context,
    private val checkMockLocation: Boolean,
    private val nativeUtils: NativeUtils
) : LocationListener {

    /**
     * If the init block throws, this stays unset and later accesses throw, which the surrounding
     * try blocks catch and log.
     */
    private lateinit var provider: LocationProvider
    private var lastLocation: Location? = null

    init {
        try {
            provider = if (DeviceUtils.isGmsPresent(context))
                FusedLocationProvider(context)
            else
                LegacyLocationProvider(context)
            provider.setListener(this)
        } catch (e: Exception) {
            ErrorLogger.getInstance().log(e)
        }
    }

    /**
     * Refreshes lastLocation from the provider and returns false when there is no fix or the call
     * throws.
     */
    fun isLocationMocked(): Boolean {
        return try {
            lastLocation = provider.getLastLocation()
            lastLocation?.isFromMockProvider ?: false
        } catch (e: Exception) {
            ErrorLogger.getInstance().log(e)
            false
        }
    }

    fun collectLocationInfo(): List<TaskConfig> {
        // Without the native library no task is produced, so the caller gets an empty list.
        if (!NativeUtils.isLoaded()) return listOf()

        return listOf(
            TaskConfig(
                TAG + '1',
                task = suspend {
                    val signalMap = ConcurrentHashMap<String, String>()
                    // Because && binds tighter than ||, this branch runs when both permission
                    // checks fail or when location services are off.
                    if (!DeviceUtils.hasPermission(context, "") &&
                        !DeviceUtils.hasPermission(context, "") ||
                        !DeviceUtils.isLocationEnabled(context)
                    ) {
                        signalMap[nativeUtils.getKeyValue("")] = ""
                    } else {
                        try {
                            // Updates start before the last fix is read, and later fixes arrive
                            // through getLocation.
                            provider.startUpdates()

                            lastLocation = provider.getLastLocation()
                            // When there is no last fix, the map gets no location entry.
                            lastLocation?.let {
                                // verticalAccuracyMeters exists only from API 26 (O), so older
                                // devices report 0.0.
                                signalMap[nativeUtils.getKeyValue("")] =
                                    String.format(
                                        Locale.ENGLISH,
                                        "",
                                        it.latitude,
                                        it.longitude,
                                        it.altitude,
                                        it.speed,
                                        it.accuracy,
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) it.verticalAccuracyMeters else 0.0f
                                    )
                            }
                        } catch (e: Exception) {
                            ErrorLogger.getInstance().log(e)
                        }
                    }
                    signalMap
                }
            )
        )
    }

    override fun getLocation(location: Location?) {
        try {
            // A change in mock status between consecutive fixes sends a device signature, but the
            // first callback has no earlier fix to compare against.
            lastLocation?.let { last ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && location?.isFromMockProvider != last.isFromMockProvider
                ) {
                    Shield.getInstance().sendDeviceSignature(decryptString(""))
                }
            }
            lastLocation = location

            // When checkMockLocation is set and either the API is below Q or the permission is
            // granted, updates keep running; otherwise they stop after this fix.
            if (checkMockLocation && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                        DeviceUtils.hasSelfPermission(
                            context,
                            decryptString("")
                        ))
            ) return

            provider.stopUpdates()
        } catch (e: Exception) {
            ErrorLogger.getInstance().log(e)
        }
    }

    companion object {
        private val TAG = LocationMonitor::class.java.simpleName

        // Decodes an obfuscated string literal.
        @JvmStatic
        fun decryptString(codedString: String): String {
            val t = StringBuilder()
            for (i in codedString.indices) {
                // Each character code is XORed with a fixed constant and with its index modulo
                // 65535, so the output has the same length as the input.
                t.append(((i % 65535) xor (codedString[i].code xor 11426)).toChar())
            }
            return t.toString()
        }
    }
}
