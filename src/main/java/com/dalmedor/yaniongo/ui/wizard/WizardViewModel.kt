/*
 * Holds the payment wizard's own Compose-observable state and runs two asynchronous actions on
 * viewModelScope: starting a payment through the client repository and dialing a USSD code.
 * Screens read and write the public fields directly. payViaUssd clears earlier USSD output before
 * dialing and lowers ussdDialing when it finishes. initiate either fills initiationResult or
 * reports the failure through its callback. reset returns every field to its starting value so a
 * new wizard run begins fresh.
 */
package com.dalmedor.yaniongo.ui.wizard

import android.app.Application
import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dalmedor.yaniongo.TecnoApp
import com.dalmedor.yaniongo.data.remote.ApiException
import com.dalmedor.yaniongo.data.remote.dto.PaymentInitiationResponseDto
import com.dalmedor.yaniongo.data.repository.ClientRepository
import com.dalmedor.yaniongo.telephony.UssdDialer
import com.dalmedor.yaniongo.telephony.UssdResult

import kotlinx.coroutines.launch

/**
 * Wizard-only state lives here
 * (phone, operator, initiation result, payment error, transition bookkeeping).
 */
class WizardViewModel(app: Application) : AndroidViewModel(app) {
    private val repository: ClientRepository = TecnoApp.from(app).repository

    var operator by mutableStateOf<String?>(null)
    var phoneNumber by mutableStateOf("")
    var initiationResult by mutableStateOf<PaymentInitiationResponseDto?>(null)
    var paymentError by mutableStateOf<String?>(null)
    var canGoNext by mutableStateOf(true)
    var canGoPrev by mutableStateOf(true)
    var direction by mutableStateOf(NavDirection.NONE)
    var ussdDialing by mutableStateOf(false)
    var ussdResponse by mutableStateOf<String?>(null)
    var ussdError by mutableStateOf<String?>(null)

    fun clearUssd() {
        ussdResponse = null
        ussdError = null
    }

    /**
     * Dials [code] silently via [UssdDialer]. If the silent dial fails
     * or is unsupported, opens the standard dialer instead so the user
     * can still validate the payment manually.
     */
    fun payViaUssd(context: Context, code: String, onDialed: () -> Unit = {}) {
        ussdDialing = true
        ussdResponse = null
        ussdError = null
        viewModelScope.launch {
            // A success stores the reply text. A failure or an unsupported device both fall back
            // to the standard dialer with a French instruction message. So ussdResponse always
            // ends up set, and ussdError is never set on this path.
            when (val result = UssdDialer.dialSilently(context, code)) {
                is UssdResult.Success -> ussdResponse = result.response
                is UssdResult.Failure -> {
                    UssdDialer.dialViaDialer(context, code)
                    ussdResponse =
                        "Composez le code affiché dans votre téléphone pour valider le paiement."
                }

                UssdResult.Unsupported -> {
                    UssdDialer.dialViaDialer(context, code)
                    ussdResponse =
                        "Le code a été ouvert dans le composeur du téléphone (USSD silencieux non supporté sur cet appareil)."
                }
            }
            // The flag is lowered only after the dial branch completes, and onDialed runs after
            // that, so the callback sees the final response and a false dialing flag.
            ussdDialing = false
            onDialed()
        }
    }

    fun reset() {
        operator = null
        phoneNumber = ""
        initiationResult = null
        paymentError = null
        canGoNext = true
        canGoPrev = true
        direction = NavDirection.NONE
        ussdDialing = false
        ussdResponse = null
        ussdError = null
    }

    /**
     * Does nothing without an operator; otherwise initiates the payment
     * and stores the result.
     */
    fun initiate(
        token: String,
        amount: Double?,
        onError: (String) -> Unit,
    ) {
        // Returns before launching anything when no operator is chosen, so onError is not called
        // in that case.
        val op = operator ?: return
        viewModelScope.launch {
            try {
                val result = repository.initiatePayment(
                    token = token,
                    operator = op,
                    amount = amount,
                    customerPhone = phoneNumber,
                )
                // Only a successful call overwrites initiationResult; on failure the previous
                // value is left in place.
                initiationResult = result
            } catch (e: ApiException) {
                onError(e.message)
            } catch (e: Exception) {
                // Any other exception is reported with its message, or with a fixed French
                // fallback when that message is null. ApiException is matched first, so it never
                // reaches this branch.
                onError(e.message ?: "Initiation du paiement impossible.")
            }
        }
    }
}
