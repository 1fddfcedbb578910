/*
 * Draws a full-screen update prompt on a brand-blue background that the system back button cannot
 * dismiss. It stacks a logo, a title, the version name, an optional changelog and an optional
 * "required" notice, then one action area. The action area is chosen from `progress` and
 * `isDownloading`. The caller owns all download state and passes it back in on each recomposition,
 * and `onUpdate` serves both the first attempt and any retry. `ProgressBar` animates the fill
 * fraction, and `PillButton` draws the rounded tappable buttons.
 */
package com.dalmedor.yaniongo.ui.update

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalmedor.yaniongo.data.remote.dto.AppVersionDto
import com.dalmedor.yaniongo.ui.common.BrandLogoHeader
import com.dalmedor.yaniongo.ui.theme.brandBlue

/**
 * The order of the `when` below matters: a negative `progress` is checked before `isDownloading`.
 * With `progress` = -1 and `isDownloading` = true the screen shows the retry button, not the bar.
 */
@Composable
fun UpdateScreen(
    info: AppVersionDto,
    isDownloading: Boolean,
    progress: Int,          // negative = error, 0–100 = progress
    onUpdate: () -> Unit,
    onDismiss: () -> Unit   // unused, back is blocked
) {
    // Block the system back button — user cannot skip the update
    BackHandler(enabled = true) { /* intentionally blocked */ }

    // `mandatory` only toggles the warning text, since back is blocked whether or not the update
    // is mandatory.
    val mandatory = info.mandatory

    // The 24dp horizontal padding insets every child, so `fillMaxWidth` children span the screen
    // width minus 48dp.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(brandBlue)
            .systemBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp, vertical = 0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Spacer(Modifier.height(24.dp))

        // ── App logo ──────────────────────────────────────────────────────────
        BrandLogoHeader()

        Spacer(Modifier.height(28.dp))

        // ── Title ─────────────────────────────────────────────────────────────
        Text(
            text = "Mise à jour disponible",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Version ${info.latestVersionName}",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White.copy(alpha = 0.82f),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        // ── Changelog ─────────────────────────────────────────────────────────
        if (info.changelog.isNotBlank()) {
            Spacer(Modifier.height(16.dp))
            Text(
                text = info.changelog,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White.copy(alpha = 0.90f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }

        // ── Mandatory warning ─────────────────────────────────────────────────
        if (mandatory) {
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Cette mise à jour est requise pour continuer.",
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        }

        // This fixed gap separates the text block from whichever action area the `when` below
        // selects.
        Spacer(Modifier.height(28.dp))

        // ── Action area ───────────────────────────────────────────────────────
        when {
            // Error state
            progress < 0 -> {
                Text(
                    "Échec du téléchargement. Vérifiez votre connexion.",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(14.dp))
                // Retry calls the same `onUpdate` as the idle button, so the caller must reset its
                // negative `progress` for the error state to clear.
                PillButton(
                    "Réessayer",
                    Modifier.fillMaxWidth(0.72f),
                    Color.White,
                    brandBlue,
                    onUpdate
                )
            }

            // Downloading state
            isDownloading -> {
                // The value is clamped before use, so an out-of-range `progress` such as 140 shows
                // a full bar and "Installation…". For `progress` = 57 the bar is 57% filled and
                // the label reads "Téléchargement… 57 %".
                val p = progress.coerceIn(0, 100)
                ProgressBar(p)
                Spacer(Modifier.height(10.dp))
                Text(
                    text = if (p >= 100) "Installation…" else "Téléchargement… $p %",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }

            // Idle state – only one button
            else -> {
                PillButton(
                    "Mettre à jour",
                    Modifier.fillMaxWidth(0.72f),
                    Color.White,
                    brandBlue,
                    onUpdate
                )
            }
        }

        // The weighted spacer absorbs the remaining height, which keeps all content packed toward
        // the top instead of stretched.
        Spacer(Modifier.weight(1f))
    }
}

@Composable
private fun ProgressBar(progress: Int) {
    // The percentage is converted to a fraction (45 → 0.45) and clamped again because this
    // function accepts any Int. The 300 ms tween slides the fill from its previous value instead
    // of jumping on each update.
    val animated by animateFloatAsState(
        targetValue = (progress / 100f).coerceIn(0f, 1f),
        animationSpec = tween(300),
        label = "updateProgress"
    )
    // The track is 12dp tall with 6dp corners (half the height), so its ends are fully rounded;
    // the white is at 22% alpha so the fill stands out.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(12.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Color.White.copy(alpha = 0.22f))
    ) {
        // The fill's width is the animated fraction of the track. At 0 it has no width, and its
        // matching corner radius keeps its leading edge rounded.
        Box(
            modifier = Modifier
                .fillMaxWidth(animated)
                .fillMaxHeight()
                .clip(RoundedCornerShape(6.dp))
                .background(Color.White)
        )
    }
}

@Composable
private fun PillButton(
    label: String,
    modifier: Modifier,
    bg: Color,
    fg: Color,
    onClick: () -> Unit
) {
    // `clip` comes before `background` and `clickable` so both the colour and the touch indication
    // stay inside the rounded shape. `padding` comes after `clickable`, so the padded area is part
    // of the touch target.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = fg,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
