/*
 * Holds a name and version pair and renders it as text. toString joins the two fields between
 * fixed pieces produced by the companion's decoder and ends with one character derived from a
 * stored key.
 */
package com.calveria.android

data class ShieldCrossPlatformParams(
    val name: String,
    val version: String
) {
    override fun toString(): String =
        StringBuilder(decrypt(""))
            .append(name).append(decrypt(""))
            .append(version).append((xorKeys[2] xor 0x281C47EAL).toInt().toChar())
            .toString()

    companion object {
        private val xorKeys = longArrayOf(
    19796622L,
    966455271L,
    672942019L,
    1472453197L,
    1236783582L,
    1493334416L,
    1477123062L
)

        // Decodes an encoded string literal character by character.
        @JvmStatic
        fun decrypt(s: String): String {
            val sb = StringBuilder()
            val key = (xorKeys[5] xor 0x5902206CL).toInt()
            val modulus = (0x580BE409L xor xorKeys[6]).toInt()
            // The start index is also derived from a key, so characters before it are never
            // emitted.
            var i = (xorKeys[4] xor 0x49B7D1DEL).toInt()
            while (i < s.length) {
                // Each output character is the input code XORed with the fixed key and with its
                // position reduced by the modulus, so equal input characters at different
                // positions can decode differently.
                sb.append((i % modulus xor (key xor s[i].code)).toChar())
                i++
            }
            return sb.toString()
        }
    }
}
