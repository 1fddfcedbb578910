/*
 * The wizard's start page (route "credit"): the repayment details, the choice of operator and
 * payer's phone, payment through the API or by USSD, the client's payments, refresh by pulling
 * down, and the ways to the other pages.
 */
package com.dalmedor.yaniongo.ui.screens.wizard

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalmedor.yaniongo.data.remote.dto.UssdOperatorDto
import com.dalmedor.yaniongo.data.repository.ClientDataset
import com.dalmedor.yaniongo.telephony.UssdDialer
import com.dalmedor.yaniongo.ui.NavigationRequests
import com.dalmedor.yaniongo.ui.app.AppUiState
import com.dalmedor.yaniongo.ui.common.EmptyState
import com.dalmedor.yaniongo.ui.common.InfoRow
import com.dalmedor.yaniongo.ui.common.SectionCard
import com.dalmedor.yaniongo.ui.common.SectionHeading
import com.dalmedor.yaniongo.ui.common.StatusBadge
import com.dalmedor.yaniongo.ui.common.contractStatusColor
import com.dalmedor.yaniongo.ui.common.contractStatusLabel
import com.dalmedor.yaniongo.ui.common.lockStatusLabel
import com.dalmedor.yaniongo.ui.common.operatorLabel
import com.dalmedor.yaniongo.ui.common.paymentStatusColor
import com.dalmedor.yaniongo.ui.common.paymentStatusLabel
import com.dalmedor.yaniongo.ui.theme.appBackground
import com.dalmedor.yaniongo.ui.theme.brandBlue
import com.dalmedor.yaniongo.ui.theme.dangerRed
import com.dalmedor.yaniongo.ui.theme.hairlineBorder
import com.dalmedor.yaniongo.ui.theme.inkPrimary
import com.dalmedor.yaniongo.ui.theme.mutedForeground
import com.dalmedor.yaniongo.ui.theme.successGreen
import com.dalmedor.yaniongo.ui.wizard.WizardViewModel
import com.dalmedor.yaniongo.util.formatDateFR
import com.dalmedor.yaniongo.util.formatFCFA
import com.dalmedor.yaniongo.util.phoneProblem
import com.dalmedor.yaniongo.util.phoneProblemWhileTyping
import com.dalmedor.yaniongo.util.rememberIsOnline
import kotlin.math.roundToLong

/**
 * The USSD payment button's handler: asks for confirmation first; once confirmed, builds the code
 * from the operator's template, merchant number and amount, and dials it through [viewModel].
 */
fun handleUssdPayment(
    viewModel: WizardViewModel,
    operator: UssdOperatorDto,
    amount: Long,
    confirmed: Boolean,
    context: Context,
    busyState: MutableState<Boolean>,
    dialogState: MutableState<Boolean>,
    messageState: MutableState<String?>,
    errorState: MutableState<String?>,
) {
    // The first call only opens the confirmation dialog and dials nothing. The dialog's confirm
    // button calls again with confirmed set to true.
    if (!confirmed) {
        dialogState.value = true
        return
    }
    // The dialog is closed and the previous USSD response cleared before any check, so a stale
    // message never sits beside a new error.
    dialogState.value = false
    messageState.value = null
    // Without a template no code can be built, so an error is shown and busy is never set.
    if (operator.template.isBlank()) {
        errorState.value = "Paiement USSD indisponible pour cet opérateur."
        return
    }
    errorState.value = null
    // busy disables the USSD button and changes its label until the callback below resets it.
    busyState.value = true
    // The code is assembled from the operator's template, the whole-number amount and the merchant
    // number.
    val code = UssdDialer.buildCode(operator.template, amount, operator.merchantNumber)
    // The callback clears busy and copies the view model's ussdResponse and ussdError into the
    // screen's states. Either may be null.
    viewModel.payViaUssd(context, code) {
        busyState.value = false
        messageState.value = viewModel.ussdResponse
        errorState.value = viewModel.ussdError
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreditScreen(
    data: ClientDataset,
    state: AppUiState,
    onOpen: (String) -> Unit,
    onRefresh: (onDone: () -> Unit) -> Unit,
    wizard: WizardViewModel = viewModel(),
) {
    val context = LocalContext.current
    val details = data.repayment.details
    // As on the profile page, the contract in the repayment details is preferred over the
    // profile's copy.
    val contract = details?.contract ?: data.profile.contract
    // Without repayment details the amount is 0.0, which disables both pay buttons through their
    // amountDue > 0 checks.
    val amountDue = details?.amountDueNow ?: 0.0
    // The screen counts as offline when the API is unreachable or the device has no network. This
    // affects only the phone status row.
    val offline = !state.apiReachable || !rememberIsOnline()
    // Disabled operators are dropped. A missing USSD configuration gives an empty list.
    val operators = state.ussd?.operators?.filter { it.enabled }.orEmpty()
    // Preferred operators are derived from the customer's contact number and recomputed only when
    // that number changes.
    val preferred = remember(data.profile.customer.phoneNumber) { operatorsFromContact(data.profile.customer.phoneNumber) }
    LaunchedEffect(operators, preferred) {
        // The user's choice is kept while it is still offered. Otherwise the first preferred
        // operator that is offered wins, then the first offered one, then null. For example,
        // preferred [B, A] with offered [A, C] selects A.
        if (wizard.operator == null || operators.none { it.operator == wizard.operator }) {
            wizard.operator = (preferred.firstOrNull { p -> operators.any { it.operator == p } } ?: operators.firstOrNull()?.operator)
        }
    }
    // A null here means no offered operator is selected. Both pay buttons are then disabled and
    // the confirmation dialog is not shown.
    val selected = operators.firstOrNull { it.operator == wizard.operator }
    // busy, confirmDialog, ussdMessage and ussdError are screen-owned states that the USSD handler
    // writes to.
    val busy = remember { mutableStateOf(false) }
    val confirmDialog = remember { mutableStateOf(false) }
    val ussdMessage = remember { mutableStateOf<String?>(null) }
    val ussdError = remember { mutableStateOf<String?>(null) }
    // The USSD amount is rounded to a whole number, so 12500.6 becomes 12501. The API payment
    // sends amountDue unrounded.
    val ussdAmount = amountDue.roundToLong()
    // Builds a UssdPaymentHandler from the same argument list that handleUssdPayment takes. The
    // result is invoked directly or passed as an onClick.
    fun ussdHandler(confirmed: Boolean, op: UssdOperatorDto) = UssdPaymentHandler(
        wizard, op, ussdAmount, confirmed, context, busy, confirmDialog, ussdMessage, ussdError,
    )

    // A reminder's tap asks for the USSD payment: it is started once, then consumed.
    val autoUssd by NavigationRequests.autoUssd.collectAsState()
    // Keyed on both values, so a request that arrives before an operator is resolved waits until
    // selected is non-null. The request is consumed before the handler runs, so a later change of
    // selection cannot repeat it. Passing false only opens the confirmation dialog.
    LaunchedEffect(autoUssd, selected) {
        if (autoUssd && selected != null) {
            NavigationRequests.consumeAutoUssd()
            ussdHandler(false, selected)()
        }
    }

    // The spinner stays up until onRefresh calls back with its onDone lambda.
    var refreshing by remember { mutableStateOf(false) }
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { refreshing = true; onRefresh { refreshing = false } },
        modifier = Modifier.fillMaxSize().background(appBackground),
    ) {
        Column(
            Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Bonjour", color = mutedForeground, fontSize = 12.sp)
                    Text(data.profile.customer.fullName, color = inkPrimary, fontSize = 20.sp, fontWeight = FontWeight.Black)
                }
                // The unread count appears only in the icon's content description, for example
                // "Messages (3)".
                val unread = data.appNotifications.unreadCount
                IconButton(onClick = { onOpen("notifications") }) {
                    Icon(Icons.Filled.Notifications, if (unread > 0) "Messages ($unread)" else "Messages", tint = brandBlue)
                }
                IconButton(onClick = { onOpen("support") }) { Icon(Icons.Filled.SupportAgent, "Support", tint = brandBlue) }
                IconButton(onClick = { onOpen("profile") }) { Icon(Icons.Filled.Person, "Profil", tint = brandBlue) }
            }

            SectionCard {
                Column(Modifier.padding(16.dp)) {
                    Row {
                        Box(Modifier.weight(1f)) { SectionHeading("Mon crédit", contract.contractReference) }
                        StatusBadge(contractStatusLabel(contract.status), contractStatusColor(contract.status))
                    }
                    Text("Montant à payer maintenant", color = mutedForeground, fontSize = 12.sp)
                    Text(formatFCFA(amountDue), color = inkPrimary, fontSize = 28.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(10.dp))
                    LinearProgressIndicator(
                        progress = { ((details?.progressPercent ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth(),
                        color = successGreen,
                        trackColor = hairlineBorder,
                    )
                    InfoRow("Prochaine échéance", formatDateFR(contract.nextRepaymentAt))
                    InfoRow("Échéances restantes", remainingInstallmentCount(contract.remainingBalance, contract.installmentAmount).toString())
                    InfoRow("Reste à payer", formatFCFA(contract.remainingBalance))
                    // When offline, the lock status label is replaced by "Hors ligne". The dot's
                    // colour comes from lockColor, which also receives the offline flag.
                    InfoRow(
                        "Téléphone",
                        if (offline) "Hors ligne" else lockStatusLabel(contract.mobileStatusCode),
                        trailing = { Box(Modifier.size(10.dp).background(lockColor(contract.mobileStatusCode, offline), CircleShape)) },
                    )
                }
            }

            SectionCard {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionHeading("Payer mon échéance", "Paiement mobile")
                    if (operators.isEmpty()) Text("Aucun opérateur disponible.", color = mutedForeground, fontSize = 13.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        operators.forEach { op ->
                            val visual = operatorVisual(op.operator)
                            // Tapping a tile sets wizard.operator, which also changes selected and
                            // the LaunchedEffect's next comparison.
                            val isSelected = op.operator == wizard.operator
                            Row(
                                Modifier.weight(1f)
                                    .border(if (isSelected) 2.dp else 1.dp, if (isSelected) brandBlue else hairlineBorder, RoundedCornerShape(14.dp))
                                    .clickable { wizard.operator = op.operator }
                                    .padding(10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                val badge = operatorBadge(op.operator)
                                Box(Modifier.size(28.dp).background(badge.bg, CircleShape), contentAlignment = Alignment.Center) {
                                    Text(badge.initial, color = badge.fg, fontWeight = FontWeight.Black)
                                }
                                Spacer(Modifier.size(8.dp))
                                // The server's label wins, and the local visual label is used only
                                // when that label is blank.
                                Text(op.label.ifBlank { visual.label }, color = inkPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    OutlinedTextField(
                        value = wizard.phoneNumber,
                        onValueChange = { wizard.phoneNumber = it.filter { ch -> ch.isDigit() || ch == ' ' }.take(16) },
                        label = { Text("Numéro qui paie") },
                        singleLine = true,
                        isError = phoneProblemWhileTyping(wizard.phoneNumber) != null,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    phoneProblemWhileTyping(wizard.phoneNumber)?.let { Text(it.message, color = dangerRed, fontSize = 12.sp) }
                    val phoneReady = wizard.phoneNumber.isNotBlank() && phoneProblem(wizard.phoneNumber) == null
                    PayButton(
                        "Payer ${formatFCFA(amountDue)}",
                        enabled = selected != null && phoneReady && amountDue > 0 && state.token != null,
                        color = brandBlue,
                    ) {
                        // The previous error is cleared before a new attempt. The callback sets
                        // the error only when initiate reports a failure.
                        wizard.paymentError = null
                        wizard.initiate(state.token!!, amountDue) { wizard.paymentError = it }
                    }
                    wizard.initiationResult?.let { result ->
                        Text(result.message, color = successGreen, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Text("Référence : ${result.externalReference}", color = mutedForeground, fontSize = 12.sp)
                    }
                    wizard.paymentError?.let { Text(it, color = dangerRed, fontSize = 13.sp) }
                    // Unlike the API button, this one needs neither a valid phone nor a token. It
                    // is disabled while a dial is in progress.
                    PayButton(
                        if (busy.value) "Composition…" else "Payer par USSD",
                        enabled = selected != null && amountDue > 0 && !busy.value,
                        color = successGreen,
                    ) { selected?.let { ussdHandler(false, it)() } }
                    ussdMessage.value?.let { Text(it, color = inkPrimary, fontSize = 13.sp) }
                    ussdError.value?.let { Text(it, color = dangerRed, fontSize = 13.sp) }
                }
            }

            SectionCard {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionHeading("Mes paiements")
                    val payments = data.transactions.items
                    // With no payments the empty state shows, and the loop below draws nothing.
                    if (payments.isEmpty()) EmptyState("Aucun paiement", "Vos paiements apparaîtront ici.")
                    payments.forEach { txn ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(formatFCFA(txn.amount), color = inkPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                Text("${operatorLabel(txn.operator)} · ${formatDateFR(txn.createdAt)}", color = mutedForeground, fontSize = 12.sp)
                            }
                            StatusBadge(paymentStatusLabel(txn.status), paymentStatusColor(txn.status))
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
        }
    }

    // The dialog needs both the flag and a selected operator. Confirm passes a handler built with
    // true, which dials. Cancel or an outside tap only clears the flag.
    if (confirmDialog.value && selected != null) {
        AlertDialog(
            onDismissRequest = { confirmDialog.value = false },
            title = { Text("Payer par USSD") },
            text = { Text("Composer le code ${operatorVisual(selected.operator).label} pour payer ${formatFCFA(amountDue)} ?") },
            confirmButton = { TextButton(onClick = ussdHandler(true, selected)) { Text("Composer") } },
            dismissButton = { TextButton(onClick = { confirmDialog.value = false }) { Text("Annuler") } },
        )
    }
}

@Composable
private fun PayButton(text: String, enabled: Boolean, color: Color, onClick: () -> Unit) {
    // When disabled, the button fades to 40% of its colour and ignores taps.
    Box(
        Modifier.fillMaxWidth().height(50.dp)
            .background(if (enabled) color else color.copy(alpha = 0.4f), RoundedCornerShape(14.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
