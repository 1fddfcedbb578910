/*
 * Provides shared Compose pieces for card-style screens: a bordered rounded card, a label/value
 * row, a copy-to-clipboard button that briefly confirms the copy, a section heading and an
 * empty-state message. Of these, only CopyAction keeps state, a remembered flag that a copy sets
 * and a timed effect clears, and that flag swaps its icon and text. All colors come from theme
 * values, so these components change appearance when those values change.
 */
package com.dalmedor.yaniongo.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalmedor.yaniongo.ui.theme.cardSurface
import com.dalmedor.yaniongo.ui.theme.hairlineBorder
import com.dalmedor.yaniongo.ui.theme.inkPrimary
import com.dalmedor.yaniongo.ui.theme.mutedForeground
import com.dalmedor.yaniongo.ui.theme.mutedSurface

import kotlinx.coroutines.delay

@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    borderColor: Color = hairlineBorder,
    borderWidth: Dp = 1.dp,
    content: @Composable () -> Unit
) {
    // The caller's modifier is extended with fillMaxWidth, so the card always spans its parent.
    // Both elevations are zero, so only the border sets the card apart from the background.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        color = cardSurface,
        border = BorderStroke(borderWidth, borderColor),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) { Column { content() } }
}

@Composable
fun InfoRow(
    label: String,
    value: String,
    trailing: (@Composable () -> Unit)? = null,
    maxValueLines: Int = 2
) {
    // The 44dp minimum keeps short rows at a steady touchable height even when both texts fit on
    // one small line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weights 0.72 and 1.28 sum to 2.0, so after the 12dp gap the label gets 36% of the width
        // and the value side gets 64%.
        Text(
            text = label,
            modifier = Modifier.weight(0.72f),
            color = mutedForeground,
            fontSize = 13.sp
        )
        Row(
            modifier = Modifier.weight(1.28f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Inside the inner row, weight(1f) gives the value whatever the trailing content
            // leaves. The trailing slot is therefore never pushed out, and long values are cut
            // with an ellipsis after maxValueLines lines.
            Text(
                text = value.ifBlank { "-" },
                modifier = Modifier.weight(1f),
                color = inkPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.End,
                maxLines = maxValueLines,
                overflow = TextOverflow.Ellipsis
            )
            // The 8dp spacer is added only with trailing content, so a plain value stays flush to
            // the end.
            if (trailing != null) {
                Spacer(Modifier.size(8.dp))
                trailing()
            }
        }
    }
}

@Composable
fun CopyAction(
    value: String,
    label: String = "Copier",
    showLabel: Boolean = true
) {
    val clipboard = LocalClipboardManager.current
    var copied by remember { mutableStateOf(false) }

    // Reset the "copied" feedback after a short delay
    if (copied) {
        // Keyed on value, so a new value while the flag is set restarts the 1800ms timer. Tapping
        // again with the same value keeps copied true without restarting it. Once copied turns
        // false, the if branch drops the effect from composition.
        LaunchedEffect(value) {
            delay(1800)
            copied = false
        }
    }

    val icon = if (copied) Icons.Filled.Check else Icons.Outlined.ContentCopy

    // The whole value is written to the clipboard. Setting copied recomposes the button with the
    // check icon and, when labelled, "Copié".
    val onCopy = {
        clipboard.setText(AnnotatedString(value))
        copied = true
    }

    // Without a label, the button is a 34dp square that shows only the icon. The label text still
    // serves as the icon's content description.
    if (!showLabel) {
        Surface(
            modifier = Modifier.size(34.dp),
            shape = RoundedCornerShape(10.dp),
            color = mutedSurface
        ) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clickableNoRipple(onCopy),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, label, Modifier.size(16.dp), tint = inkPrimary)
            }
        }
    } else {
        Surface(
            modifier = Modifier.heightIn(min = 34.dp),
            shape = RoundedCornerShape(10.dp),
            color = mutedSurface
        ) {
            // The click modifier comes before padding, so the padded area around the icon and text
            // also responds to taps.
            Row(
                modifier = Modifier
                    .background(Color.Transparent)
                    .clickableNoRipple(onCopy)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(icon, label, Modifier.size(16.dp), tint = inkPrimary)
                Text(
                    text = if (copied) "Copié" else label,
                    color = inkPrimary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

@Composable
fun SectionHeading(title: String, subtitle: String? = null) {
    Column(
        modifier = Modifier.padding(bottom = 14.dp)
    ) {
        // When a subtitle is given, it appears uppercased above the title as a small kicker.
        subtitle?.let {
            Text(it.uppercase(), color = mutedForeground, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        Text(title, color = inkPrimary, fontSize = 16.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
fun EmptyState(label: String, body: String? = null) {
    Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // With no body, the label alone is shown in the muted color. With a body, the label
            // switches to the primary ink and the body sits muted and centered beneath it.
            Text(label, color = if (body == null) mutedForeground else inkPrimary, fontSize = 13.sp)
            body?.let { Text(it, color = mutedForeground, fontSize = 12.sp, textAlign = TextAlign.Center) }
        }
    }
}
