package com.calveria.android.shieldsignature

/** The network time the device signature carries beside the device clock. */
object ShieldSignatureGenerator {

    class NtpTime(val isNTP: Boolean, val timestamp: Long)

    /**
     * The NTP server the SDK asks is not in this copy (its address would be one of the hidden strings),
     * so no query is made and the time is reported as not taken from NTP.
     */
    @JvmStatic
    fun getNTPTime(): NtpTime = NtpTime(false, 0L)
}
