/*
 * Asks, before login, for the USSD consent kept under TokenStore's ussd_consent key and for the
 * permissions that the app's jobs use: CALL_PHONE for USSD payments, POST_NOTIFICATIONS for the
 * reminders. What it shows is read again each time the user comes back to it.
 */
package com.dalmedor.yaniongo.ui.screens.consent

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalmedor.yaniongo.ui.common.AuthPrimaryButton
import com.dalmedor.yaniongo.ui.common.BrandLogoHeader
import com.dalmedor.yaniongo.ui.common.authTopGap
import com.dalmedor.yaniongo.ui.common.interFamily
import com.dalmedor.yaniongo.ui.theme.brandBlue

/** Which of the permissions that the app asks for are granted. */
data class ConsentSnapshot(val callPhone: Boolean, val notifications: Boolean) {
    companion object {
        /**
         * read checks both permissions at the moment of the call. POST_NOTIFICATIONS exists only
         * from API 33, so on older versions notifications count as granted without a check. For
         * example, on API 31 with CALL_PHONE denied, the snapshot is (false, true).
         */
        fun read(context: Context): ConsentSnapshot = ConsentSnapshot(
            callPhone = granted(context, Manifest.permission.CALL_PHONE),
            notifications = Build.VERSION.SDK_INT < 33 || granted(context, Manifest.permission.POST_NOTIFICATIONS),
        )

        private fun granted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * Reads the permissions again each time the screen resumes; coming back from the system settings
 * ([visibleState] true while they are open) also closes them with [onDismiss].
 */
internal fun consentScreenEffect(
    owner: LifecycleOwner,
    context: Context,
    consentState: MutableState<ConsentSnapshot>,
    visibleState: MutableState<Boolean>,
    onDismiss: () -> Unit,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // Runs on every ON_RESUME, including the one Android sends when the observer is added while
    // the screen is already resumed, and after a return from the permission dialog or the settings
    // app. The snapshot is read again each time, so the rows reflect changes made outside the
    // screen.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            consentState.value = ConsentSnapshot.read(context)
            // If the settings page was opened from this screen, coming back runs onDismiss, which
            // ConsentScreen uses to reset its settingsOpen flag.
            if (visibleState.value) onDismiss()
        }
    }
    owner.lifecycle.addObserver(observer)
    // Compose disposes the returned object when the owner changes or the screen leaves
    // composition.
    return ConsentLifecycleDisposable(owner, observer)
}

/**
 * Shows the two permission rows and offers to request the missing ones or open the app's settings.
 * It calls onAccept on "J'accepte" whether or not any permission was granted.
 */
@Composable
fun ConsentScreen(onAccept: () -> Unit) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // remember keeps the snapshot across recompositions. The initial read runs once; later reads
    // come from the resume observer and the permission result.
    val consentState = remember { mutableStateOf(ConsentSnapshot.read(context)) }
    val settingsOpen = remember { mutableStateOf(false) }
    // The effect restarts when the lifecycle owner changes. The lambda passed last is the
    // onDismiss that clears settingsOpen after a return from settings.
    DisposableEffect(owner, effect = ConsentResumeEffect(owner, context, consentState, settingsOpen) { settingsOpen.value = false })
    // After the system dialog answers, the snapshot is read again instead of using the result map,
    // so a permission granted earlier still shows as granted.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        consentState.value = ConsentSnapshot.read(context)
    }
    val snapshot = consentState.value
    // Only denied permissions are requested, and POST_NOTIFICATIONS is added only on API 33 and
    // up, where it exists. For example, both denied on API 34 gives [CALL_PHONE,
    // POST_NOTIFICATIONS]; both granted gives an empty list and hides the two links.
    val missing = buildList {
        if (!snapshot.callPhone) add(Manifest.permission.CALL_PHONE)
        if (!snapshot.notifications && Build.VERSION.SDK_INT >= 33) add(Manifest.permission.POST_NOTIFICATIONS)
    }

    Column(
        Modifier.fillMaxSize().background(brandBlue).systemBarsPadding().padding(horizontal = 24.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(authTopGap))
        BrandLogoHeader()
        Spacer(Modifier.height(24.dp))
        Text("Avant de commencer", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
        Spacer(Modifier.height(10.dp))
        Text(
            "Pour payer vos échéances, l'application compose pour vous les codes USSD de votre opérateur " +
                "et vous envoie des rappels de paiement. Aucun paiement n'est fait sans votre confirmation.",
            color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp,
        )
        Spacer(Modifier.height(20.dp))
        PermissionRow("Appels (paiement USSD)", snapshot.callPhone)
        PermissionRow("Notifications (rappels)", snapshot.notifications)
        if (missing.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text(
                "Autoriser les permissions",
                modifier = Modifier.clickable { launcher.launch(missing.toTypedArray()) }.padding(10.dp),
                color = Color.White, fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline,
            )
            Text(
                "Ouvrir les réglages",
                modifier = Modifier.clickable {
                    // The flag is set before leaving, so the next ON_RESUME knows the user is
                    // coming back from settings.
                    settingsOpen.value = true
                    // Opens this app's details page in system settings, where a permission that
                    // the dialog no longer offers can still be granted.
                    context.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)),
                    )
                }.padding(10.dp),
                color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp, textDecoration = TextDecoration.Underline,
            )
        }
        Spacer(Modifier.height(24.dp))
        // Acceptance does not depend on the permissions; the button is always enabled.
        AuthPrimaryButton(text = "J'accepte", onClick = onAccept)
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * One label with a granted or pending status on the right, coloured differently for each.
 */
@Composable
private fun PermissionRow(label: String, granted: Boolean) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = Color.White, fontSize = 14.sp)
        Text(if (granted) "Autorisé" else "À autoriser", color = if (granted) Color(0xFFBBF7D0) else Color(0xFFFDE68A), fontWeight = FontWeight.Bold, fontSize = 13.sp)
    }
}
