/*
 * Holds a dataset, view model, USSD config and callbacks as a function object that takes a
 * Composer and an Int, and hands them all to creditScreenLambda4 when invoked.
 */
package com.dalmedor.yaniongo.ui.screens.wizard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.dalmedor.yaniongo.data.remote.dto.UssdConfigDto
import com.dalmedor.yaniongo.data.repository.ClientDataset
import com.dalmedor.yaniongo.ui.wizard.WizardViewModel

class CreditScreenLambda4(
    val dataset: ClientDataset,
    val viewModel: WizardViewModel,
    val ussdConfig: UssdConfigDto,
    val index: Int,
    val title: String?,
    val onSelect: (String) -> Unit,
    val onBack: () -> Unit,
    val content: @Composable () -> Unit,
    val changedFlags: Int,
    val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The stored changedFlags and defaultFlags go before the composer, and the changed value
        // given to invoke goes last, matching creditScreenLambda4's positional order.
        creditScreenLambda4(
            dataset, viewModel, ussdConfig, index, title, onSelect, onBack, content,
            changedFlags, defaultFlags, composer, changed,
        )
    }
}
