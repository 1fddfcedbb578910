/*
 * Renders a full-screen notice for a deactivated account, with a button that phones support and
 * two text links that hand retry and logout back to the caller. The number dialled comes from the
 * optional support contacts, falling back to the built-in constant. The button passes it to
 * callSupport, which tries an immediate call and, if starting that activity throws, opens the
 * dialer with the same number. The screen keeps no state of its own: retry and logout are plain
 * callbacks.
 */
package com.dalmedor.yaniongo.ui.screens.blocked

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalmedor.yaniongo.data.remote.dto.SupportContactsDto
import com.dalmedor.yaniongo.ui.common.AuthPrimaryButton
import com.dalmedor.yaniongo.ui.common.BrandLogoHeader
import com.dalmedor.yaniongo.ui.common.authTopGap
import com.dalmedor.yaniongo.ui.common.interFamily
import com.dalmedor.yaniongo.ui.theme.brandBlue

/**
 * Used whenever supportContacts is null or its phoneIntl is null.
 */
private const val SUPPORT_PHONE_INTL = "+10005550100"

@Composable
fun AccountBlockedScreen(
    supportContacts: SupportContactsDto?,
    onRetry: () -> Unit,
    onLogout: () -> Unit,
) {
    // Captured during composition so the click lambda can start activities later, outside
    // composition.
    val context = LocalContext.current
    val phone = supportContacts?.phoneIntl ?: SUPPORT_PHONE_INTL
    Column(
        Modifier
            .fillMaxSize()
            .background(brandBlue)
            .systemBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(authTopGap))
        BrandLogoHeader()
        Spacer(Modifier.height(28.dp))
        Text(
            "Compte désactivé",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 28.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = interFamily,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "Votre accès à l'application est désactivé. Contactez le service client pour l'activer.",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White.copy(alpha = 0.82f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = interFamily,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.height(28.dp))
        // The phone value is resolved once per composition and captured by this lambda, so a
        // recomposition with new contacts updates the number dialled.
        AuthPrimaryButton(
            text = "Contacter le service client",
            onClick = { callSupport(phone, context) },
        )
        Spacer(Modifier.height(14.dp))
        // clickable comes before padding, so the 12dp vertical padding lies inside the tappable
        // area and enlarges the touch target.
        Text(
            "Réessayer",
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onRetry)
                .padding(vertical = 12.dp),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = interFamily,
            textDecoration = TextDecoration.Underline,
            textAlign = TextAlign.Center,
        )
        // Takes all leftover height in the full-size column, pinning the logout link to the bottom
        // edge.
        Spacer(Modifier.weight(1f))
        Text(
            "Se déconnecter",
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onLogout)
                .padding(vertical = 16.dp),
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = interFamily,
            textDecoration = TextDecoration.Underline,
            textAlign = TextAlign.Center,
        )
    }
}

// Tries a direct call first and falls back to opening the dialer.
private fun callSupport(phoneIntl: String, context: Context) {
    // The number is inserted into the tel: URI unchanged.
    val uri = Uri.parse("tel:$phoneIntl")
    // NEW_TASK lets startActivity succeed even when the context is not an Activity.
    val callIntent = Intent(Intent.ACTION_CALL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // ACTION_CALL needs the CALL_PHONE permission. Without it, startActivity throws a
    // SecurityException, and with no handling app it throws ActivityNotFoundException. Either
    // exception is caught here and triggers the dialer fallback.
    runCatching { context.startActivity(callIntent) }.onFailure {
        val dial = Intent(Intent.ACTION_DIAL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If the dialer cannot be started either, the exception is swallowed and the tap has no
        // visible effect.
        runCatching { context.startActivity(dial) }
    }
}
