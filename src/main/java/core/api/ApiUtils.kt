package core.api

import kt.Logger
import org.json.JSONArray

/**
 * Converts a JSONArray into a HashSet<String>, optionally upper-casing each entry.
 * Null and blank entries are skipped.
 */
fun jsonArrayToStringSet(array: JSONArray?, uppercase: Boolean = false): Set<String> {
    val set = HashSet<String>()
    if (array == null) return set
    // One try covers the whole loop, so a failing entry ends conversion and returns only the
    // entries read before it.
    try {
        for (i in 0 until array.length()) {
            val value = array.getString(i)
            val result = if (uppercase) value.uppercase() else value
            // Blank entries are dropped after upper-casing, and duplicates collapse into one.
            if (!result.isNullOrBlank()) set.add(result)
        }
    } catch (e: Exception) {
        Logger.log(1, e) { "Core_ApiUtils jsonArrayToStringSet() : " }
    }
    return set
}

/**
 * Converts a Set (of String, Int, etc.) into a JSONArray.
 */
fun <T> stringSetToJsonArray(set: Set<T>): JSONArray {
    val array = JSONArray()
    for (item in set) { array.put(item) }
    return array
}
