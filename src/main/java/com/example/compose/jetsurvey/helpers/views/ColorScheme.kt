/*
 * Lists the two color schemes, light and dark, as an enum.
 */
package com.example.compose.jetsurvey.helpers.views

enum class ColorScheme{
    LIGHT, DARK
}
