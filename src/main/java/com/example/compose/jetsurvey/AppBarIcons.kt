/*
 * Enumerates app bar icon kinds, with NavigationIcon as the only value.
 */
package com.example.compose.jetsurvey

enum class AppBarIcons {
    NavigationIcon,
}
