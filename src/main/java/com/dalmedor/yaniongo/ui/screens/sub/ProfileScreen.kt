/*
 * The profile page (route "profile"): the customer, the contract card, the profile photo, the
 * app lock settings and logout.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalmedor.yaniongo.data.repository.ClientDataset
import com.dalmedor.yaniongo.ui.app.AppUiState
import com.dalmedor.yaniongo.ui.app.AppViewModel
import com.dalmedor.yaniongo.ui.common.InfoRow
import com.dalmedor.yaniongo.ui.common.SectionCard
import com.dalmedor.yaniongo.ui.common.SectionHeading
import com.dalmedor.yaniongo.ui.screens.wizard.remainingInstallmentCount
import com.dalmedor.yaniongo.ui.theme.brandBlue
import com.dalmedor.yaniongo.ui.theme.dangerRed
import com.dalmedor.yaniongo.ui.theme.inkPrimary
import com.dalmedor.yaniongo.ui.theme.mutedForeground

/** The customer's phone field may hold several numbers split by "/": one a line. */
internal fun phoneNumbersForDisplay(raw: String): String =
    raw.split('/').map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")

/**
 * Counts the non-blank parts using the same "/" split as phoneNumbersForDisplay, so the line limit
 * matches the displayed lines. For example, "a / / b" gives 2. A blank field still gets 1.
 */
internal fun phoneNumbersMaxLines(raw: String): Int =
    raw.split('/').count { it.isNotBlank() }.coerceAtLeast(1)

@Composable
fun ProfileScreen(data: ClientDataset, state: AppUiState, model: AppViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val profile = data.profile
    val details = data.repayment.details
    // The contract inside the repayment details is preferred, and the profile's copy is used only
    // when the details are absent.
    val contract = details?.contract ?: profile.contract
    // A non-null value opens the crop dialog at the bottom of this function. The dialog's confirm
    // and dismiss handlers set it back to null.
    var cropSource by remember { mutableStateOf<Bitmap?>(null) }
    // When the picker is cancelled, the uri is null and nothing changes, so no dialog opens.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // runCatching turns a failed stream open into null. A null stream or an undecodable
            // image also yields null, so in all these cases no dialog appears.
            cropSource = runCatching {
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
        }
    }
    // The file is decoded only when the stored path changes, not on every recomposition. A null
    // path or a failed decode leaves photo null, and the initial letter is shown instead.
    val photo = remember(state.profilePhotoPath) { state.profilePhotoPath?.let { BitmapFactory.decodeFile(it) } }

    SubPageScaffold(title = "Profil", subtitle = "Votre compte et votre contrat", onBack = onBack) {
        SectionCard {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(64.dp).clip(CircleShape).background(brandBlue), contentAlignment = Alignment.Center) {
                    if (photo != null) {
                        Image(photo.asImageBitmap(), "Photo de profil", Modifier.size(64.dp), contentScale = ContentScale.Crop)
                    } else {
                        // take(1) keeps this working for an empty name, which shows nothing rather
                        // than throwing.
                        Text(profile.customer.fullName.take(1).uppercase(), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black)
                    }
                }
                Spacer(Modifier.size(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(profile.customer.fullName, color = inkPrimary, fontSize = 17.sp, fontWeight = FontWeight.Black)
                    Text(phoneNumbersForDisplay(profile.customer.phoneNumber), color = mutedForeground, fontSize = 13.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        DialogButton(Modifier, brandBlue.copy(alpha = 0.12f), "Changer la photo", brandBlue) { picker.launch("image/*") }
                        if (photo != null) {
                            // The remove button is offered only while a decoded photo is shown.
                            DialogButton(Modifier, dangerRed.copy(alpha = 0.12f), "Retirer", dangerRed) { model.removeProfilePhoto() }
                        }
                    }
                }
            }
        }

        // Each part takes the device's value first and the contract's value second, and
        // listOfNotNull drops parts that are still null. For example, no device, contract brand
        // "A" and no model gives "A". If every part is null, the empty join becomes "-".
        val deviceLabel = listOfNotNull(profile.device?.brand ?: contract.brand, profile.device?.model ?: contract.model)
            .joinToString(" ").ifBlank { "-" }
        // The card is rebuilt on each recomposition from current data. The amount due falls back
        // to 0.0 without repayment details.
        val contractCard = ContractDetailsCard(
            contract,
            remainingInstallmentCount(contract.remainingBalance, contract.installmentAmount).toString(),
            details?.amountDueNow ?: 0.0,
            deviceLabel,
            profile,
        )
        // ContractDetailsCard is itself a composable function value, so it is invoked inside the
        // section card.
        SectionCard { contractCard() }

        SectionCard {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionHeading("Sécurité", "Verrouillage de l'application")
                // The typed PIN lives only in this composition. Leaving the screen discards it.
                var pin by remember { mutableStateOf("") }
                InfoRow("Code PIN", if (profile.hasPin) "Actif" else "Non défini")
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = it.filter { ch -> ch.isDigit() }.take(6) },
                    label = { Text(if (profile.hasPin) "Nouveau code PIN" else "Code PIN (4 à 6 chiffres)") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The button is always clickable; the faded colour signals fewer than 4 digits.
                // The click itself repeats the length check before saving and then clears the
                // field.
                DialogButton(Modifier.fillMaxWidth(), if (pin.length >= 4) brandBlue else brandBlue.copy(alpha = 0.4f), "Enregistrer le code PIN", Color.White) {
                    if (pin.length >= 4) model.setAppPin(pin).also { pin = "" }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Déverrouillage biométrique", Modifier.weight(1f), color = inkPrimary, fontSize = 14.sp)
                    // The switch has no local state. It moves only when the model updates
                    // state.biometricEnabled after setBiometricEnabled.
                    Switch(checked = state.biometricEnabled, onCheckedChange = model::setBiometricEnabled)
                }
                DialogButton(Modifier.fillMaxWidth(), Color(0xFFEFF2F7), "Désactiver le verrouillage", inkPrimary, model::disableAppLock)
            }
        }

        DialogButton(Modifier.fillMaxWidth(), dangerRed, "Se déconnecter", Color.White, model::logout)
    }

    // The crop dialog is composed after the scaffold, so it shows above the page. Confirming hands
    // the result to the model and then closes the dialog.
    cropSource?.let { source ->
        PhotoCropDialog(
            source = source,
            onConfirm = { model.setProfilePhoto(it); cropSource = null },
            onDismiss = { cropSource = null },
        )
    }
}
