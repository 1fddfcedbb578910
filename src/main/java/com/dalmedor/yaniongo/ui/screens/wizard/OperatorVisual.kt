package com.dalmedor.yaniongo.ui.screens.wizard

import androidx.compose.ui.graphics.Color

/** Initiale, libellé et couleurs (fond, texte) d'un opérateur. */
data class OperatorVisual(val initial: String, val label: String, val bg: Color, val fg: Color)
