/*
 * Renders the tenant login form, where only a phone number is entered, and passes the token
 * returned by LoginViewModel.submit to onLogin. Typed digits are kept in local state and checked
 * for a minimum length. The same submit lambda then runs from either the keyboard Done action or
 * the confirm button. The view model's submitting and error values drive the button label, the
 * loading state and the error message. A long press on the logo opens the server address dialog,
 * and the bottom link calls support through callSupport.
 */
package com.dalmedor.yaniongo.ui.screens.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalmedor.yaniongo.data.remote.dto.SupportContactsDto
import com.dalmedor.yaniongo.ui.common.AuthPrimaryButton
import com.dalmedor.yaniongo.ui.common.AuthTextField
import com.dalmedor.yaniongo.ui.common.BrandLogoHeader
import com.dalmedor.yaniongo.ui.common.ServerUrlDialog
import com.dalmedor.yaniongo.ui.common.authTopGap
import com.dalmedor.yaniongo.ui.common.interFamily
import com.dalmedor.yaniongo.ui.theme.brandBlue

/**
 * Fallback number for the support link when no contacts are supplied or their phoneIntl is null.
 */
private const val SUPPORT_PHONE_INTL = "+10000000000"

/**
 * Connexion locataire : seul le numéro de téléphone est saisi.
 */
@Composable
fun LoginScreen(
    onLogin: (String) -> Unit,
    /** Contacts du service client ; le bouton service client utilise son numéro s'il est renseigné. */
    supportContacts: SupportContactsDto? = null,
    model: LoginViewModel = viewModel(),
) {
    val context = LocalContext.current
    val servicePhone = supportContacts?.phoneIntl ?: SUPPORT_PHONE_INTL
    var phone by remember { mutableStateOf("") }
    // Needs at least six characters after removing whitespace. For example, "12345" gives length 5
    // and keeps submit disabled, while "123456" enables it unless a request is already running.
    val phoneOk = phone.trim().replace(Regex("\\s+"), "").length >= 6
    val canSubmit = phoneOk && !model.submitting

    /** Appui long sur le logo → configuration de l'adresse du serveur. */
    var showServerDialog by remember { mutableStateOf(false) }
    // The dialog stays in the composition only while the flag is true, and dismissing it resets
    // the flag.
    if (showServerDialog) ServerUrlDialog(onDismiss = { showServerDialog = false })

    // Shared by the Done key and the button. It rechecks canSubmit, so a Done press with a short
    // number or during a request does nothing. The token from the view model's callback goes
    // straight to onLogin.
    val submit = {
        if (canSubmit) model.submit(phone) { token -> onLogin(token) }
    }

    // Le clavier ne redimensionne pas cet écran ; le mode précédent est restauré à la sortie.
    DisposableEffect(Unit) {
        // If the context is not an Activity, window is null and the soft input mode is neither
        // changed nor restored.
        val activity = context as? Activity
        val window = activity?.window
        val previousMode = window?.attributes?.softInputMode
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Restores the mode only when both the window and its earlier mode were read, so leaving
        // the screen returns the activity to its previous keyboard behaviour.
        onDispose {
            if (window != null && previousMode != null) window.setSoftInputMode(previousMode)
        }
    }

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

        // Logo : appui long → serveur.
        Box(
            modifier = Modifier.pointerInput(Unit) {
                // The detector is installed once because the key is Unit, and only long presses
                // are handled; plain taps on the logo do nothing.
                detectTapGestures(onLongPress = { showServerDialog = true })
            },
            contentAlignment = Alignment.TopStart,
        ) {
            BrandLogoHeader()
        }

        Spacer(Modifier.height(28.dp))

        Text(
            text = "Connexion",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 28.sp,
            fontFamily = interFamily,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = "Saisissez le numéro de téléphone indiqué sur votre contrat.",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White.copy(alpha = 0.82f),
            fontSize = 13.sp,
            fontFamily = interFamily,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 19.sp,
        )

        Spacer(Modifier.height(22.dp))

        AuthTextField(
            value = phone,
            onValueChange = {
                phone = it.filter { ch -> ch.isDigit() }.take(15)
                if (model.error != null) model.clearError()
            },
            placeholder = "Numéro de téléphone",
            hint = "Votre numéro",
            leadingIcon = Icons.Filled.Phone,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Done,
            onAction = submit,
            isError = model.error != null,
        )

        // The error text and its spacer appear only while the view model holds an error.
        model.error?.let { msg ->
            Spacer(Modifier.height(12.dp))
            Text(
                text = msg,
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFFFFD7D4),
                fontSize = 13.sp,
                fontFamily = interFamily,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }

        Spacer(Modifier.height(20.dp))

        // Disabled while the number is too short or a request is running, and shows "Vérification"
        // with a loading state during submission.
        AuthPrimaryButton(
            text = if (model.submitting) "Vérification" else "Confirmer",
            enabled = canSubmit,
            isLoading = model.submitting,
            trailingIcon = Icons.AutoMirrored.Filled.ArrowForward,
            onClick = submit,
        )

        // Takes all remaining height so the support link sits at the bottom of the column.
        Spacer(Modifier.weight(1f))

        // Lien vers le service client, en bas de l'écran.
        Text(
            text = "Contacter le service client",
            modifier = Modifier
                .fillMaxWidth()
                .clickable { callSupport(servicePhone, context) }
                .padding(vertical = 16.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontFamily = interFamily,
            fontWeight = FontWeight.Bold,
            textDecoration = TextDecoration.Underline,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Tries to place the call directly with ACTION_CALL. If starting it throws, for example a
 * SecurityException when the call permission is not granted, it falls back to ACTION_DIAL, which
 * opens the dialer with the number filled in. A failure of the fallback is also caught and
 * ignored, so tapping the link never crashes the screen. FLAG_ACTIVITY_NEW_TASK allows starting
 * from a context that is not an Activity.
 */
private fun callSupport(phone: String, context: Context) {
    val uri = Uri.parse("tel:$phone")
    val call = Intent(Intent.ACTION_CALL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(call) }.onFailure {
        runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
