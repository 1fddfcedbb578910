/*
 * The app's root: shows the screen that AppViewModel's state calls for, wires each screen's
 * actions to the view models, and turns NavigationRequests into navigation in the wizard.
 */
package com.dalmedor.yaniongo

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dalmedor.yaniongo.data.repository.ClientDataset
import com.dalmedor.yaniongo.ui.NavigationRequests
import com.dalmedor.yaniongo.ui.app.AppUiState
import com.dalmedor.yaniongo.ui.app.AppViewModel
import com.dalmedor.yaniongo.ui.common.AuthPrimaryButton
import com.dalmedor.yaniongo.ui.common.BrandLoadingScreen
import com.dalmedor.yaniongo.ui.common.operatorLabel
import com.dalmedor.yaniongo.ui.screens.blocked.AccountBlockedScreen
import com.dalmedor.yaniongo.ui.screens.consent.ConsentScreen
import com.dalmedor.yaniongo.ui.screens.lock.LockScreen
import com.dalmedor.yaniongo.ui.screens.login.LoginScreen
import com.dalmedor.yaniongo.ui.screens.sub.ProfileScreen
import com.dalmedor.yaniongo.ui.screens.wizard.CreditScreen
import com.dalmedor.yaniongo.ui.theme.brandBlue
import com.dalmedor.yaniongo.ui.update.UpdateScreen
import com.dalmedor.yaniongo.ui.wizard.WizardNotificationsContent
import com.dalmedor.yaniongo.ui.wizard.WizardSupportContent
import com.dalmedor.yaniongo.util.formatFCFA

/**
 * Picks one full screen from AppUiState. The branches of the when are tried in order, so an
 * available update hides every other screen, consent comes before login, and a blocked account
 * wins over the PIN lock. For example, a state with a token, accountLocked true and locked true
 * shows AccountBlockedScreen, never LockScreen. The toast and the payment dialog are drawn on top
 * of whichever screen was chosen.
 */
@Composable
fun TecnoYaniongoApp(model: AppViewModel = viewModel()) {
    // Each new AppUiState from the view model recomposes this whole tree.
    val state by model.state.collectAsState()
    val context = LocalContext.current
    MaterialTheme {
        val data = state.data
        when {
            state.updateInfo != null -> UpdateScreen(
                info = state.updateInfo!!,
                isDownloading = state.updateDownloadInProgress,
                progress = state.updateDownloadPercent,
                onUpdate = { model.startUpdateDownload(context) },
                onDismiss = model::dismissUpdate,
            )
            state.loading -> BrandLoadingScreen("")
            !state.consentGiven -> ConsentScreen(onAccept = model::giveConsent)
            state.token == null -> LoginScreen(onLogin = model::onLoggedIn, supportContacts = state.supportContact)
            state.accountLocked -> AccountBlockedScreen(
                supportContacts = state.supportContact,
                onRetry = { model.refresh() },
                onLogout = model::logout,
            )
            state.locked -> LockScreen(
                biometricEnabled = state.biometricEnabled,
                onPin = model::tryUnlockWithPin,
                onBiometricSuccess = model::unlockApp,
                onLogout = model::logout,
            )
            // A load error only replaces the screen while no dataset exists; once data is loaded,
            // a later error leaves the wizard shown.
            data == null && state.error != null -> LoadError(state.error!!, onRetry = { model.refresh() })
            data == null -> BrandLoadingScreen("Chargement de votre contrat…")
            else -> WizardNavigation(data, state, model)
        }
        // The effect is keyed on the message text, so it runs once for that text. dismissToast
        // clears the toast from state, so the same text sent again later enters composition anew
        // and is shown again.
        state.toast?.let { message ->
            LaunchedEffect(message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                model.dismissToast()
            }
        }
        // The dialog text joins the formatted amount and the operator label with " · ", dropping a
        // missing amount or a blank label. With both missing the list is empty, the joined string
        // is blank and the thank-you sentence is shown instead. Both the dismiss request and the
        // button clear the celebration.
        state.paymentCelebration?.let { celebration ->
            AlertDialog(
                onDismissRequest = model::dismissPaymentCelebration,
                title = { Text("Paiement reçu !") },
                text = {
                    Text(
                        listOfNotNull(
                            celebration.amount?.let { formatFCFA(it) },
                            operatorLabel(celebration.operator).takeIf { it.isNotBlank() },
                        ).joinToString(" · ").ifBlank { "Merci pour votre paiement." },
                    )
                },
                confirmButton = { TextButton(onClick = model::dismissPaymentCelebration) { Text("Merci") } },
            )
        }
    }
}

/**
 * Hosts the wizard's four routes with credit as the start, and follows the route and USSD requests
 * posted to NavigationRequests from outside the NavHost.
 */
@Composable
private fun WizardNavigation(data: ClientDataset, state: AppUiState, model: AppViewModel) {
    val navController = rememberNavController()
    val target by NavigationRequests.target.collectAsState()
    val autoUssd by NavigationRequests.autoUssd.collectAsState()
    // Runs whenever the requested route changes. popUpTo("credit") clears everything above credit
    // before pushing the target, so back returns to credit, and launchSingleTop stops a second
    // copy being created when the target is already on top. consume() is called only after
    // navigate, and a null target does nothing.
    LaunchedEffect(target) {
        val route = target ?: return@LaunchedEffect
        navController.navigate(route) {
            popUpTo("credit")
            launchSingleTop = true
        }
        NavigationRequests.consume()
    }
    // The credit page starts the USSD payment, then consumes the request.
    LaunchedEffect(autoUssd) {
        if (autoUssd) navController.navigate("credit") { popUpTo("credit"); launchSingleTop = true }
    }
    NavHost(navController = navController, startDestination = "credit") {
        composable("credit") {
            CreditScreen(
                data = data,
                state = state,
                onOpen = { navController.navigate(it) },
                onRefresh = { onDone -> model.silentRefresh(onDone) },
            )
        }
        // These helpers return the route's content lambda, which is called here with the
        // composable's scope and back stack entry.
        composable("notifications") { WizardNotificationsContent(data, state, model, navController)(this, it) }
        composable("support") { WizardSupportContent(data, state, navController)(this, it) }
        composable("profile") {
            ProfileScreen(data = data, state = state, model = model, onBack = { navController.popBackStack() })
        }
    }
}

/**
 * A full-screen brand-blue message with a retry button, used when the first load failed.
 */
@Composable
private fun LoadError(message: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(brandBlue).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = Color.White, textAlign = TextAlign.Center)
        Spacer(Modifier.height(20.dp))
        AuthPrimaryButton(text = "Réessayer", onClick = onRetry)
    }
}
