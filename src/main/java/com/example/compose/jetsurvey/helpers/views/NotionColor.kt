/*
 * Resolves a Notion color name to a Compose Color from one of two fixed palettes, chosen by a
 * ColorScheme value. The name is stored once at construction, and each getKotlinColor call picks
 * the palette and looks the name up in it.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.ui.graphics.Color

// Maps a Notion color name to a color of the light or dark palette
class NotionColor(private val textColor: String) {
    /**
     * Keys are lowercase, and both maps hold the same ten names, so a lookup that misses one
     * palette also misses the other.
     */
    private val lightColorsMapping: Map<String, Color> = mapOf(
        "default" to createColor(231, 230, 229),
        "gray" to createColor(223, 222, 219),
        "brown" to createColor(235, 219, 213),
        "orange" to createColor(249, 217, 194),
        "yellow" to createColor(253, 233, 193),
        "green" to createColor(214, 231, 214),
        "blue" to createColor(205, 225, 237),
        "purple" to createColor(229, 217, 235),
        "pink" to createColor(243, 219, 230),
        "red" to createColor(255, 222, 216),
    )

    private val darkColorsMapping: Map<String, Color> = mapOf(
        "default" to createColor(48, 48, 48),
        "gray" to createColor(80, 80, 80),
        "brown" to createColor(85, 52, 39),
        "orange" to createColor(122, 67, 27),
        "yellow" to createColor(126, 88, 37),
        "green" to createColor(38, 79, 55),
        "blue" to createColor(36, 60, 97),
        "purple" to createColor(64, 41, 89),
        "pink" to createColor(94, 43, 67),
        "red" to createColor(99, 47, 42),
    )

    fun getKotlinColor(colorScheme: ColorScheme): Color {
        // Only DARK selects the dark palette; every other scheme value uses the light one.
        val colorMapping = if (colorScheme == ColorScheme.DARK) {
            darkColorsMapping
        } else {
            lightColorsMapping
        }
        // The lookup is case-insensitive, so "Red" finds "red"; an unknown name such as "magenta"
        // falls back to "blue", and the non-null assertion cannot fail because both maps contain
        // that key.
        return colorMapping[textColor.lowercase()] ?: colorMapping["blue"]!!
    }

    private fun createColor(red: Int, green: Int, blue: Int): Color {
        // Scales 0–255 channels to the 0–1 floats Color expects, with full opacity: 255 becomes
        // 1.0 and 48 about 0.188.
        return Color(red / 255f, green / 255f, blue / 255f)
    }
}
