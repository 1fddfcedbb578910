/*
 * Renders the contract details block of the profile screen as an object that is called like a
 * composable function. ProfileScreen computes the derived values first (the remaining-installments
 * label, the amount due now and the device label) and passes them in with the contract and the
 * profile. invoke then lays out one labelled row per value, top to bottom, with a hairline divider
 * between rows. Only the reference and phone rows carry a copy action.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalmedor.yaniongo.data.remote.dto.ClientProfileDataDto
import com.dalmedor.yaniongo.data.remote.dto.LoanContractDto
import com.dalmedor.yaniongo.ui.common.CopyAction
import com.dalmedor.yaniongo.ui.common.InfoRow
import com.dalmedor.yaniongo.ui.common.SectionHeading
import com.dalmedor.yaniongo.ui.common.cadenceLabel
import com.dalmedor.yaniongo.ui.theme.hairlineBorder
import com.dalmedor.yaniongo.util.formatFCFA

// Contract details card content of the profile screen.
internal class ContractDetailsCard(
    private val contract: LoanContractDto,
    private val remainingLabel: String,
    private val amountDueNow: Double,
    private val deviceLabel: String,
    private val profile: ClientProfileDataDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SectionHeading("Détails du contrat")
            // The third argument adds a copy action that copies the raw contract reference shown
            // in the row.
            InfoRow(
                "Référence",
                contract.contractReference,
                { CopyAction(contract.contractReference) },
            )
            HorizontalDivider(color = hairlineBorder)
            InfoRow(
                "Cadence",
                cadenceLabel(contract.cadence),
            )
            HorizontalDivider(color = hairlineBorder)
            InfoRow(
                "Mensualité",
                formatFCFA(contract.installmentAmount),
            )
            HorizontalDivider(color = hairlineBorder)
            InfoRow(
                "Échéances restantes",
                remainingLabel,
            )
            HorizontalDivider(color = hairlineBorder)
            // The amount is formatted exactly as received. ProfileScreen passes 0.0 when the
            // repayment details are missing, so the row then shows zero rather than being hidden.
            InfoRow(
                "Reste sur l'échéance",
                formatFCFA(amountDueNow),
            )
            HorizontalDivider(color = hairlineBorder)
            InfoRow(
                "Appareil",
                deviceLabel,
            )
            HorizontalDivider(color = hairlineBorder)
            // The vendor is optional on the profile. When it is null the row shows "-" instead of
            // disappearing, so the card always has the same row count.
            InfoRow(
                "Vendeur",
                profile.vendor?.name ?: "-",
            )
            HorizontalDivider(color = hairlineBorder)
            // The phone field may hold several numbers separated by "/". For example, "0701 /
            // 0502" shows as two lines and phoneNumbersMaxLines returns 2, so neither line is cut.
            // The copy action still copies the raw, unsplit string.
            InfoRow(
                "Téléphone",
                phoneNumbersForDisplay(profile.customer.phoneNumber),
                { CopyAction(profile.customer.phoneNumber, showLabel = false) },
                phoneNumbersMaxLines(profile.customer.phoneNumber),
            )
        }
    }
}
