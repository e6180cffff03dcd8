/*
 * Holds a shared 20 dp padding value as one constant.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Styles {
    val BOTTOM_CALL_TO_ACTION_PADDING: Dp = 20.dp;
}
