/*
 * Pairs a vector icon with the color used to draw it.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class NotifVisual(
    val icon: ImageVector,
    val color: Color,
)
