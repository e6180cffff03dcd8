/*
 * Overrides only the extraSmall and small corner radii of the Material 3 shape scale; medium,
 * large and extraLarge keep the library defaults.
 */
package com.example.compose.jetsurvey.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val Shapes =
    Shapes(
        extraSmall = RoundedCornerShape(4.dp),
        small = RoundedCornerShape(12.dp),
    )
