/*
 * Converts a QrStyle to and from a JSON string, storing colors as ARGB ints and enums by their
 * names. toJson writes every field and leaves out the two URI keys when they are null. fromJson
 * reads them back and returns the default QrStyle() for empty input or any parse failure.
 */
package com.example.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.example.model.EyeStyle
import com.example.model.PatternStyle
import com.example.model.PresetLogo
import com.example.model.QrStyle

import org.json.JSONObject

object QrStyleConverter {

    fun toJson(style: QrStyle): String {
        val obj = JSONObject()
        obj.put("foregroundColor", style.foregroundColor.toArgb())
        obj.put("backgroundColor", style.backgroundColor.toArgb())
        obj.put("useGradient", style.useGradient)
        obj.put("gradientColor1", style.gradientColor1.toArgb())
        obj.put("gradientColor2", style.gradientColor2.toArgb())
        obj.put("patternStyle", style.patternStyle.name)
        obj.put("eyeStyle", style.eyeStyle.name)
        obj.put("presetLogo", style.presetLogo.name)
        // Null URIs become absent keys rather than JSON nulls, so fromJson's has() checks map them
        // back to null.
        style.customLogoUri?.let { obj.put("customLogoUri", it) }
        style.customBackgroundUri?.let { obj.put("customBackgroundUri", it) }
        return obj.toString()
    }

    fun fromJson(jsonStr: String): QrStyle {
        if (jsonStr.isEmpty()) return QrStyle()
        return try {
            val obj = JSONObject(jsonStr)
            // An unknown enum name falls back for that field alone, to SQUARE, SQUARE or NONE. A
            // missing or mistyped color or gradient flag makes getInt or getBoolean throw, which
            // resets the whole style to its defaults.
            QrStyle(
                foregroundColor = Color(obj.getInt("foregroundColor")),
                backgroundColor = Color(obj.getInt("backgroundColor")),
                useGradient = obj.getBoolean("useGradient"),
                gradientColor1 = Color(obj.getInt("gradientColor1")),
                gradientColor2 = Color(obj.getInt("gradientColor2")),
                patternStyle = runCatching { PatternStyle.valueOf(obj.getString("patternStyle")) }.getOrDefault(PatternStyle.SQUARE),
                eyeStyle = runCatching { EyeStyle.valueOf(obj.getString("eyeStyle")) }.getOrDefault(EyeStyle.SQUARE),
                presetLogo = runCatching { PresetLogo.valueOf(obj.getString("presetLogo")) }.getOrDefault(PresetLogo.NONE),
                customLogoUri = if (obj.has("customLogoUri")) obj.getString("customLogoUri") else null,
                customBackgroundUri = if (obj.has("customBackgroundUri")) obj.getString("customBackgroundUri") else null
            )
        } catch (e: Exception) {
            e.printStackTrace()
            QrStyle()
        }
    }
}
