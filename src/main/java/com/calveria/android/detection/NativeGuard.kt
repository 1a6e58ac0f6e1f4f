/*
 * Runs native-library probes for emulator or virtual environments and for a Jiagu condition, and
 * turns each outcome into a label string built by a per-class decoder. Each probe checks that the
 * native library is loaded, asks the NativeUtils instance, and returns the label for the first
 * positive check; a Throwable yields a fallback label. The environment checks hand a callable
 * object to withContext, and digestHex hashes bytes with an algorithm named by decodeText. Each
 * decoder reads its own private key array and checkValue field.
 */
package com.calveria.android.detection

import android.content.Context
import android.util.Pair
import com.calveria.android.internal.DeviceUtils
import com.calveria.android.internal.NativeUtils
import com.calveria.android.logging.ErrorLogger
import java.security.MessageDigest
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

/**
 * Native-level detection probes and related helpers. Each probe runs in the
 * caller's coroutine context.
 */
internal class NativeGuard {

    internal companion object {

        /**
         * decodeText and checkValue never use an entry directly; each use XORs one entry with a
         * constant to get the working value.
         */
        private val keys = longArrayOf(
            -1067041338L, 437796108L, 1724102754L, 1549415258L, 1941365386L,
            626628964L, 1303228594L, 609337305L, 437708558L, 1350080821L
        )
        /**
         * Set once when the companion initializes, and read only in decodeText's inner loop
         * condition.
         */
        private var checkValue = keys[9].toInt() xor 0x17448901

        suspend fun probeEmulators(nativeUtils: NativeUtils): String {
            return withContext(coroutineContext) {
                try {
                    // The loaded check is on the NativeUtils companion, while the detection checks
                    // below are instance calls.
                    if (NativeUtils.isLibraryLoaded()) {
                        // The branches are tested in order and the first true one wins, so a
                        // device that passes both the Gbox and Chaos checks gets the Gbox label.
                        when {
                            nativeUtils.isGboxDetected() -> EmulatorProbeCoroutine.decodeEmulatorLabel("")
                            nativeUtils.isChaosDetected() -> EmulatorProbeCoroutine.decodeEmulatorLabel("")
                            nativeUtils.isVirtualCameraAppDetected() -> EmulatorProbeCoroutine.decodeEmulatorLabel("")
                            else -> EmulatorProbeCoroutine.decodeEmulatorLabel("")
                        }
                    } else EmulatorProbeCoroutine.decodeEmulatorLabel("")
                } catch (e: Throwable) {
                    // Catches every Throwable, including failures from the native calls, and
                    // returns a label without logging it.
                    EmulatorProbeCoroutine.decodeEmulatorLabel("")
                }
            }
        }

        suspend fun probeJiagu(nativeUtils: NativeUtils): String {
            return withContext(coroutineContext) {
                try {
                    if (NativeUtils.isLibraryLoaded()) {
                        if (nativeUtils.isJiaguDetected()) JiaguProbeCoroutine.decodeJiaguLabel("")
                        else JiaguProbeCoroutine.decodeJiaguLabel("")
                    } else JiaguProbeCoroutine.decodeJiaguLabel("")
                } catch (e: Throwable) {
                    // Unlike probeEmulators, this probe logs the failure to the default logger
                    // before returning the fallback label.
                    ErrorLogger.getDefault().log(e)
                    JiaguProbeCoroutine.decodeJiaguLabel("")
                }
            }
        }

        suspend fun checkAppEnvironment(
            nativeUtils: NativeUtils,
            context: Context,
        ): Pair<Boolean, String> {
            // The AppEnvironmentCoroutine instance is the block that withContext runs in the
            // caller's context, so its Pair is returned as is.
            return withContext(coroutineContext, AppEnvironmentCoroutine(context, nativeUtils))
        }

        suspend fun queryAppEnvironment(context: Context): Pair<Boolean, String> {
            // Same pattern as checkAppEnvironment, but the block gets only the Context and no
            // NativeUtils.
            return withContext(coroutineContext, AppEnvironmentQuery(context))
        }

        fun digestHex(data: ByteArray, tag: String): String {
            return try {
                // If the decoded algorithm name is unknown, getInstance throws
                // NoSuchAlgorithmException, which the catch below turns into the fallback text.
                val digest = MessageDigest.getInstance(decodeText(""))
                digest.update(data)

                DeviceUtils.bytesToHex(digest.digest())
            } catch (t: Throwable) {
                // The tag picks which logger records the failure.
                ErrorLogger.forTag(tag).log(t)
                decodeText("")
            }
        }

        /** Decodes an obfuscated string literal using a 16-bit shift register. */
        fun decodeText(data: String): String {
            // The shift-register state is seeded from a key entry and carried across characters,
            // so each output character depends on all earlier ones.
            var cipher = keys[4].toInt() xor 0x73b615e1
            val sb = StringBuilder()
            var i = keys[5].toInt() xor 0x25599964
            while (i < data.length) {
                val one = keys[3].toInt() xor 0x5c5a335b
                // Combines four right-shifted taps of the register by XOR and masks the result
                // with one, giving the feedback value.
                val xorResult = ((cipher shr (keys[5].toInt() xor 0x25599964)) xor
                        (cipher shr (keys[6].toInt() xor 0x4dadb0b0)) xor
                        (cipher shr (0x2451bfda xor keys[7].toInt())) xor
                        (cipher shr 5)) and one
                val v = xorResult.toChar().code
                // The register shifts right and the feedback is inserted at a key-derived
                // position; toChar keeps only the low 16 bits.
                cipher = ((cipher shr one) or (v shl (keys[8].toInt() xor 0x1a16e701))).toChar().code
                val ch = data[i].code
                val sum = ch + cipher
                val shifted = one + sum
                val mask = ch.inv() or cipher.inv()
                // Because a + b − 2(a and b) equals a xor b, this expression reduces to (ch xor
                // cipher) + 2·one − 2, and toChar truncates it to 16 bits.
                sb.append((shifted + mask - (sum - (one + sum + mask))).toChar())
                do {
                    val step = keys[3].toInt() xor 0x5c5a335b
                    val partial = step + i
                    val full = step + i + step
                    val notI = i.inv()
                    // Expanding adjust gives −step minus (step.inv() or notI), so the next line
                    // cancels those terms and i advances by exactly step.
                    val adjust = partial - (full + (step.inv() or notI))
                    i = i + step + step + (step.inv() or notI) + adjust
                } while ((checkValue + step) % (keys[6].toInt() xor 0x4dadb0b0) == 0)
            }
            return sb.toString()
        }

        private class EmulatorProbeCoroutine {
            companion object {
                /**
                 * These keys belong to this nested companion and shadow the outer keys inside
                 * decodeEmulatorLabel.
                 */
                private val keys = longArrayOf(
                    516883917L, 111050050L, 1317510795L, 2005471373L,
                    49599255L, 791019122L, 1290066296L, 57241873L
                )
                private var checkValue = keys[7].toInt() xor 0x24cd20bb

                /** Decodes an obfuscated string literal. */
                fun decodeEmulatorLabel(data: String): String {
                    val sb = StringBuilder()
                    var i = keys[1].toInt() xor 0x69e7d42
                    while (i < data.length) {
                        val ch = data[i].code
                        val base = keys[2].toInt() xor 0x4e8704eb
                        val one = keys[3].toInt() xor 0x7789108c
                        val sum = base + ch + one
                        val notCh = ch.inv()
                        // By the same identity as in decodeText, mixed equals (base xor ch) +
                        // 2·one − 2.
                        val mixed = sum + (base.inv() or notCh) - (base + ch - (ch + base + one + (base.inv() or notCh)))
                        // Each character is also XORed with its index modulo a key-derived value,
                        // so equal input characters at different positions can decode differently.
                        sb.append(((i % (0x2f42ce8 xor keys[4].toInt())) xor mixed).toChar())
                        do {
                            val step = keys[3].toInt() xor 0x7789108c
                            val partial = step + i
                            val full = step + i + step
                            val notI = i.inv()
                            val adjust = partial - (full + (step.inv() or notI))
                            // As in decodeText, the net effect of this update is i += step.
                            i = i + step + step + (step.inv() or notI) + adjust
                            val factor = 0x2f25fe75 xor keys[5].toInt()
                            val current = checkValue
                            // Variables declared in the do body are in scope in the while
                            // condition, which is the only place factor and offset are read.
                            val offset = (keys[6].toInt() xor 0x4ce4d93a) + current
                        } while (factor * (offset * offset) - step - current == 0)
                    }
                    return sb.toString()
                }
            }
        }

        private class JiaguProbeCoroutine {
            companion object {
                private val keys = longArrayOf(
                    1505660890L, 1329580225L, 1177526671L, 426822506L,
                    478035467L, 1685584192L, 70520905L, 561114831L
                )
                private var checkValue = keys[7].toInt() xor 0x56d89a4d

                /** Decodes an obfuscated string literal. */
                fun decodeJiaguLabel(data: String): String {
                    val sb = StringBuilder()
                    var i = keys[1].toInt() xor 0x4f3fc8c1
                    while (i < data.length) {
                        val ch = data[i].code
                        val base = keys[2].toInt() xor 0x462f16fb
                        val one = keys[3].toInt() xor 0x1970cb6b
                        val sum = base + ch + one
                        val notCh = ch.inv()
                        // The appended value equals (base xor ch) + 2·one − 2, truncated to 16
                        // bits by toChar.
                        sb.append((sum + (base.inv() or notCh) - (base + ch - (ch + base + one + (base.inv() or notCh)))).toChar())
                        do {
                            val step = keys[3].toInt() xor 0x1970cb6b
                            val partial = step + i
                            val full = step + i + step
                            val notI = i.inv()
                            val adjust = partial - (full + (step.inv() or notI))
                            i = i + step + step + (step.inv() or notI) + adjust
                            val next = 0x1c7e3e35 xor keys[4].toInt()
                            // checkValue is overwritten with the same key-derived constant on each
                            // pass.
                            checkValue = next
                        } while ((next * next + next + (keys[5].toInt() xor 0x6477f947)) % (keys[6].toInt() xor 0x4341018) == 0)
                    }
                    return sb.toString()
                }
            }
        }
    }
}
