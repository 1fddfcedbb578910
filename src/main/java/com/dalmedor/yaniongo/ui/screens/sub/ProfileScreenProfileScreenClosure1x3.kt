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
import com.dalmedor.yaniongo.ui.theme.HairlineBorder
import com.dalmedor.yaniongo.util.formatFCFA

// Contract details card content of the profile screen.
internal class ProfileScreenProfileScreenClosure1x3(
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
            InfoRow(
                "Référence",
                contract.contractReference,
                { CopyAction(contract.contractReference) },
            )
            HorizontalDivider(color = HairlineBorder)
            InfoRow(
                "Cadence",
                cadenceLabel(contract.cadence),
            )
            HorizontalDivider(color = HairlineBorder)
            InfoRow(
                "Mensualité",
                formatFCFA(contract.installmentAmount),
            )
            HorizontalDivider(color = HairlineBorder)
            InfoRow(
                "Échéances restantes",
                remainingLabel,
            )
            HorizontalDivider(color = HairlineBorder)
            InfoRow(
                "Reste sur l'échéance",
                formatFCFA(amountDueNow),
            )
            HorizontalDivider(color = HairlineBorder)
            InfoRow(
                "Appareil",
                deviceLabel,
            )
            HorizontalDivider(color = HairlineBorder)
            InfoRow(
                "Vendeur",
                profile.vendor?.name ?: "-",
            )
            HorizontalDivider(color = HairlineBorder)
            InfoRow(
                "Téléphone",
                phoneNumbersForDisplay(profile.customer.phoneNumber),
                { CopyAction(profile.customer.phoneNumber, Modifier, false) },
                phoneNumbersMaxLines(profile.customer.phoneNumber),
            )
        }
    }
}
