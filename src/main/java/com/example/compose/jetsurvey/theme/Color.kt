/*
 * Defines fixed color values for a light and a dark Material 3 color scheme, one top-level Color
 * per role, plus a seed color. Each value is a 0xAARRGGBB literal whose leading FF alpha byte
 * makes it fully opaque. The light and dark sets name the same 28 roles, so a role added to one
 * needs a matching value in the other.
 */
package com.example.compose.jetsurvey.theme

import androidx.compose.ui.graphics.Color

val md_theme_light_primary = Color(0xFF000000)
val md_theme_light_onPrimary = Color(0xFFFFFFFF)
val md_theme_light_primaryContainer = Color(0xFFF0F0F0)
val md_theme_light_onPrimaryContainer = Color(0xFF1A1A1A)
val md_theme_light_secondary = Color(0xFF4A4A4A)
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0xFFE0E0E0)
val md_theme_light_onSecondaryContainer = Color(0xFF2A2A2A)
val md_theme_light_tertiary = Color(0xFF6E6E6E)
val md_theme_light_onTertiary = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = Color(0xFFD0D0D0)
val md_theme_light_onTertiaryContainer = Color(0xFF3A3A3A)
/**
 * The error group lists errorContainer before onError, unlike the other groups; the order has no
 * effect because each role is a separate top-level value.
 */
val md_theme_light_error = Color(0xFF8C0000)
val md_theme_light_errorContainer = Color(0xFFFFDAD6)
val md_theme_light_onError = Color(0xFFFFFFFF)
val md_theme_light_onErrorContainer = Color(0xFF410002)
val md_theme_light_background = Color(0xFFFAFAFA)
val md_theme_light_onBackground = Color(0xFF1A1A1A)
val md_theme_light_surface = Color(0xFFFFFFFF)
val md_theme_light_onSurface = Color(0xFF1A1A1A)
val md_theme_light_surfaceVariant = Color(0xFFF0F0F0)
val md_theme_light_onSurfaceVariant = Color(0xFF4A4A4A)
val md_theme_light_outline = Color(0xFF7C7C7C)
val md_theme_light_inverseOnSurface = Color(0xFFF5F5F5)
val md_theme_light_inverseSurface = Color(0xFF2E2E2E)
val md_theme_light_inversePrimary = Color(0xFFD6D6D6)
val md_theme_light_shadow = Color(0xFF000000)
val md_theme_light_surfaceTint = Color(0xFF1A1A1A)

/**
 * Mirrors the light set role for role, in the same order, under the md_theme_dark_ prefix.
 */
val md_theme_dark_primary = Color(0xFFD6D6D6)
val md_theme_dark_onPrimary = Color(0xFF1A1A1A)
val md_theme_dark_primaryContainer = Color(0xFF2E2E2E)
val md_theme_dark_onPrimaryContainer = Color(0xFFF0F0F0)
val md_theme_dark_secondary = Color(0xFFC4C4C4)
val md_theme_dark_onSecondary = Color(0xFF2A2A2A)
val md_theme_dark_secondaryContainer = Color(0xFF3E3E3E)
val md_theme_dark_onSecondaryContainer = Color(0xFFE0E0E0)
val md_theme_dark_tertiary = Color(0xFFB4B4B4)
val md_theme_dark_onTertiary = Color(0xFF3A3A3A)
val md_theme_dark_tertiaryContainer = Color(0xFF545454)
val md_theme_dark_onTertiaryContainer = Color(0xFFD0D0D0)
val md_theme_dark_error = Color(0xFFFFB4AB)
val md_theme_dark_errorContainer = Color(0xFF93000A)
val md_theme_dark_onError = Color(0xFF690005)
val md_theme_dark_onErrorContainer = Color(0xFFFFDAD6)
val md_theme_dark_background = Color(0xFF1A1A1A)
val md_theme_dark_onBackground = Color(0xFFE7E7E7)
val md_theme_dark_surface = Color(0xFF1E1E1E)
val md_theme_dark_onSurface = Color(0xFFE7E7E7)
val md_theme_dark_surfaceVariant = Color(0xFF3E3E3E)
val md_theme_dark_onSurfaceVariant = Color(0xFFC4C4C4)
val md_theme_dark_outline = Color(0xFF8E8E8E)
val md_theme_dark_inverseOnSurface = Color(0xFF1A1A1A)
val md_theme_dark_inverseSurface = Color(0xFFE7E7E7)
val md_theme_dark_inversePrimary = Color(0xFF2E2E2E)
val md_theme_dark_shadow = Color(0xFF000000)
val md_theme_dark_surfaceTint = Color(0xFFD6D6D6)

/**
 * Holds a single color kept apart from both schemes; nothing in this file reads it.
 */
val seed = Color(0xFF000000)
