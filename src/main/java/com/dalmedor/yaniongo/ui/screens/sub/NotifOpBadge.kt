/*
 * Holds a badge's text label together with its background and foreground colors.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import androidx.compose.ui.graphics.Color

internal data class NotifOpBadge(
    val label: String,
    val bg: Color,
    val fg: Color,
)
