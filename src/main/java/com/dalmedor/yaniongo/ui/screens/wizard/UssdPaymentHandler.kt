/*
 * Wraps the arguments of a USSD payment into a no-argument function object, so it can be passed
 * wherever a () -> Unit is expected and each call forwards them to handleUssdPayment.
 */
package com.dalmedor.yaniongo.ui.screens.wizard

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dalmedor.yaniongo.data.remote.dto.UssdOperatorDto
import com.dalmedor.yaniongo.ui.wizard.WizardViewModel

class UssdPaymentHandler(
    val viewModel: WizardViewModel,
    val operator: UssdOperatorDto,
    val amount: Long,
    val confirmed: Boolean,
    val context: Context,
    val busyState: MutableState<Boolean>,
    val dialogState: MutableState<Boolean>,
    val messageState: MutableState<String?>,
    val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Each invocation reuses the values fixed at construction, and the state holders are
        // passed as shared references.
        handleUssdPayment(
            viewModel, operator, amount, confirmed, context, busyState, dialogState, messageState, errorState,
        )
    }
}
