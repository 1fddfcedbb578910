/*
 * Shown while the app is locked: asks for the PIN, checked by the API, or for biometrics when
 * they are enabled and available.
 */
package com.dalmedor.yaniongo.ui.screens.lock

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.dalmedor.yaniongo.security.BiometricAuth
import com.dalmedor.yaniongo.ui.common.AuthPrimaryButton
import com.dalmedor.yaniongo.ui.common.AuthTextField
import com.dalmedor.yaniongo.ui.common.BrandLogoHeader
import com.dalmedor.yaniongo.ui.common.authTopGap
import com.dalmedor.yaniongo.ui.common.interFamily
import com.dalmedor.yaniongo.ui.theme.brandBlue

@Composable
fun LockScreen(
    biometricEnabled: Boolean,
    onPin: (String, (Boolean) -> Unit) -> Unit,
    onBiometricSuccess: () -> Unit,
    onLogout: () -> Unit,
) {
    // The safe cast gives null when the context is not a FragmentActivity. In that case biometrics
    // stay off and the PIN is the only way in.
    val activity = LocalContext.current as? FragmentActivity
    // The && chain checks activity for null before isAvailable receives it. All three conditions
    // must hold for the biometric prompt and button to exist.
    val biometricReady = biometricEnabled && activity != null && BiometricAuth.isAvailable(activity)
    // Holds the PIN digits typed so far.
    var pin by remember { mutableStateOf("") }
    // While true, the PIN check is in flight: submit ignores calls and the unlock button shows its
    // loading state.
    var checking by remember { mutableStateOf(false) }
    // A non-null value both marks the field as an error and is shown as the message under it.
    var error by remember { mutableStateOf<String?>(null) }
    // On success the prompt calls onBiometricSuccess. The trailing lambda stores whatever text
    // BiometricAuth passes back as the screen's error.
    val askBiometric = {
        if (activity != null) BiometricAuth.authenticate(activity, onBiometricSuccess) { error = it }
    }
    // Keyed on biometricReady, so the prompt opens once when the screen first composes ready. It
    // opens again only if readiness turns true later; other recompositions do not re-prompt.
    LaunchedEffect(biometricReady) { if (biometricReady) askBiometric() }
    // Both the keyboard's Done action and the button call submit, and the Done action is not
    // disabled by the button's enabled flag. The guard therefore repeats the 4-digit minimum and
    // also blocks a second call while a check is running.
    val submit = {
        if (pin.length >= 4 && !checking) {
            checking = true
            // onPin gets the PIN and a callback that reports whether it matched. checking stays
            // true until that callback runs. On a match nothing is reset here.
            onPin(pin) { ok ->
                checking = false
                if (!ok) {
                    error = "Code PIN incorrect."
                    // Clearing the PIN after a mismatch makes the user type it again from empty.
                    pin = ""
                }
            }
        }
    }

    Column(
        Modifier.fillMaxSize().background(brandBlue).systemBarsPadding().padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(authTopGap))
        BrandLogoHeader()
        Spacer(Modifier.height(28.dp))
        Text("Application verrouillée", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily)
        Spacer(Modifier.height(20.dp))
        // onValueChange keeps digits only, capped at 6. For example, "12a3456789" becomes
        // "123456". Any edit clears the previous error.
        AuthTextField(
            value = pin,
            onValueChange = { pin = it.filter { ch -> ch.isDigit() }.take(6); error = null },
            placeholder = "••••",
            hint = "Code PIN",
            leadingIcon = Icons.Filled.Lock,
            keyboardType = KeyboardType.NumberPassword,
            imeAction = ImeAction.Done,
            onAction = submit,
            isError = error != null,
        )
        error?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = Color(0xFFFFD7D4), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(20.dp))
        // The enabled rule matches submit's length check.
        AuthPrimaryButton(text = "Déverrouiller", onClick = submit, enabled = pin.length >= 4, isLoading = checking)
        if (biometricReady) {
            Spacer(Modifier.height(14.dp))
            // This button lets the user reopen the biometric prompt after it was dismissed or
            // failed.
            AuthPrimaryButton(text = "Utiliser la biométrie", onClick = askBiometric)
        }
        // The weighted spacer takes the leftover height, pushing the logout link to the bottom of
        // the screen.
        Spacer(Modifier.weight(1f))
        Text(
            "Se déconnecter",
            modifier = Modifier.fillMaxWidth().clickable(onClick = onLogout).padding(vertical = 16.dp),
            color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            textDecoration = TextDecoration.Underline, textAlign = TextAlign.Center,
        )
    }
}
