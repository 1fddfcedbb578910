/*
 * Maps raw severity and status strings to display labels and theme colours, and draws a
 * pill-shaped badge. Callers pick a colour with one of the mapping functions and pass it with a
 * label to StatusBadge, which tints both the text and its background from that one colour.
 */
package com.dalmedor.yaniongo.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalmedor.yaniongo.ui.theme.brandBlue
import com.dalmedor.yaniongo.ui.theme.dangerRed
import com.dalmedor.yaniongo.ui.theme.successGreen
import com.dalmedor.yaniongo.ui.theme.warnAmber

/**
 * An unmatched severity is returned unchanged, so a new value shows as its raw text instead of
 * failing.
 */
fun notificationSeverityLabel(severity: String): String = when (severity) {
    "destructive" -> "Urgent"
    "warning" -> "Attention"
    "info" -> "Information"
    else -> severity
}

/**
 * "info" and any unknown severity share brandBlue.
 */
fun severityColor(severity: String): Color = when (severity) {
    "warning" -> warnAmber
    "destructive" -> dangerRed
    else -> brandBlue
}

fun contractStatusColor(status: String): Color = when (status) {
    "completed", "settled" -> successGreen
    "awaiting_first_payment" -> warnAmber
    "late" -> dangerRed
    else -> brandBlue
}

/**
 * Any status other than confirmed or failed, such as "pending" or "expired", gets warnAmber.
 */
fun paymentStatusColor(status: String): Color = when (status) {
    "confirmed" -> successGreen
    "failed" -> dangerRed
    else -> warnAmber
}

@Composable
fun StatusBadge(text: String, color: Color) {
    Text(
        text,
        modifier = Modifier
            .background(color.copy(alpha = 0.14f), RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Black,
    )
}
