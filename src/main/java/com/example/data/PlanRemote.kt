/*
 * Describes a remote plan whose loosely typed price and features are turned into display values.
 */
package com.example.data

import com.squareup.moshi.Json

data class PlanRemote(
    val id: Int? = null,
    val name: String,
    val price: Any? = null,
    @Json(name = "duration_days") val durationDays: Int? = null,
    val description: String? = null,
    val features: Any? = null
) {
    /**
     * Null becomes "0" and a trailing .00 or .0 is dropped, so "9.00" gives "$9" and 0.0 gives
     * "FREE".
     */
    fun getFormattedPrice(): String {
        val pStr = price?.toString() ?: "0"
        val cleaned = pStr.removeSuffix(".00").removeSuffix(".0")
        return if (cleaned == "0" || cleaned == "0.0") "FREE" else "$$cleaned"
    }

    fun getFeaturesList(): List<String> {
        return when (features) {
            is List<*> -> features.mapNotNull { it?.toString() }
            is String -> {
                try {
                    // A string starting with "[" is parsed as a JSON array, any other string is
                    // one feature, and a parse error yields an empty list.
                    if (features.startsWith("[")) {
                        org.json.JSONArray(features).let { array -> List(array.length()) { array.getString(it) } }
                    } else {
                        listOf(features)
                    }
                } catch (e: Exception) {
                    emptyList()
                }
            }
            else -> emptyList()
        }
    }
}
