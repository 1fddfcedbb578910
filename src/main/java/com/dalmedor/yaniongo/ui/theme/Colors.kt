/*
 * The app's palette: the brand blue, status colours and the neutral surfaces and inks.
 */
package com.dalmedor.yaniongo.ui.theme

import androidx.compose.ui.graphics.Color

val brandBlue = Color(0xFF1D4ED8)
val dangerRed = Color(0xFFDC2626)
val successGreen = Color(0xFF16A34A)
val warnAmber = Color(0xFFD97706)
val chrome = Color(0xFF1E3A8A)
val cardSurface = Color(0xFFFFFFFF)
val hairlineBorder = Color(0xFFE5E7EB)
val inkPrimary = Color(0xFF111827)
val mutedForeground = Color(0xFF6B7280)
val mutedSurface = Color(0xFFF3F4F6)
val appBackground = Color(0xFFF5F7FB)
