/*
 * Shows a support page where the user picks one common problem, then either opens a WhatsApp chat
 * with a prefilled message or starts a phone call. The chosen problem lives in a remembered state
 * inside SupportScreen. ProblemRow writes that state, and openWhatsApp reads it at tap time
 * through buildMessage, which joins it with the client's name, phone number and contract
 * reference. Each support number comes from the optional contacts and falls back to its own
 * constant. callSupport tries a direct call first and falls back to the dialer, and both launchers
 * drop any failure silently.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.dalmedor.yaniongo.data.remote.dto.RepaymentContractDetailsDto
import com.dalmedor.yaniongo.data.remote.dto.SupportContactsDto
import com.dalmedor.yaniongo.data.repository.ClientDataset
import com.dalmedor.yaniongo.ui.common.SectionCard
import com.dalmedor.yaniongo.ui.theme.brandBlue
import com.dalmedor.yaniongo.ui.theme.inkPrimary

/** The WhatsApp button's colour. */
internal val WhatsappGreen = Color(0xFF25D366)

/**
 * Used both as a list entry and in buildMessage's equality check, so editing this text changes the
 * option and the PIN paragraph trigger together.
 */
private const val PIN_RESET = "Réinitialisation code PIN"
private const val SUPPORT_PHONE_INTL = "+242000000000"
/**
 * Same digits without the plus sign, because the value is placed straight into the wa.me link
 * path.
 */
private const val SUPPORT_PHONE_WA = "242000000000"

// ── Problèmes courants ────────
private val PROBLEM_OPTIONS = listOf(
    "Retard de reçu ou opération introuvable",
    "Vérification d'un paiement Mobile Money",
    "Explication sur ma prochaine échéance",
    "Problème pour payer mon échéance",
    "Mon téléphone est bloqué / verrouillé",
    "Demande de déverrouillage de la carte SIM",
    PIN_RESET,
    "Autre demande"
)

/**
 * data supplies the profile and repayment details used in the message. supportContacts may be
 * null, and then both numbers come from the constants.
 */
@Composable
fun SupportScreen(
    data: ClientDataset,
    supportContacts: SupportContactsDto? = null,
    onBack: () -> Unit
) {
    // Read during composition because the click lambdas are not composable and cannot read
    // LocalContext themselves.
    val context = LocalContext.current
    // Problème choisi (null tant qu'aucun)
    val selectedProblem = remember { mutableStateOf<String?>(null) }
    // May be null, and buildMessage then writes "—" as the contract reference.
    val details = data.repayment.details

    // Numéro (WhatsApp + appel)
    val whatsappNumber = supportContacts?.phoneWa ?: SUPPORT_PHONE_WA
    // Each number falls back on its own. If only phoneWa is set, WhatsApp uses it, while the
    // displayed and dialled number is still SUPPORT_PHONE_INTL.
    val callNumber = supportContacts?.phoneIntl ?: SUPPORT_PHONE_INTL

    SubPageScaffold(
        title = "Support",
        subtitle = "Choisissez le sujet avant de nous contacter",
        onBack = onBack
    ) {
        // 1. Numéro support + disponibilité
        SectionCard {
            Text(
                "Numéro support :",
                color = MaterialTheme.colorScheme.secondary,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(2.dp))
            // Shows the call number, which is not necessarily the number the WhatsApp link opens.
            Text(
                callNumber,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Du lundi au vendredi, de 8h à 16h30",
                color = MaterialTheme.colorScheme.secondary,
                fontSize = 12.sp
            )
        }

        // 2. Problèmes courants
        SectionCard {
            Text(
                "Problèmes courants",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                "S'il y a une explication de l'échéance, le statut sera ajouté automatiquement.",
                color = MaterialTheme.colorScheme.secondary,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )
            Spacer(Modifier.height(8.dp))
            // Only one problem can be selected. Tapping another row replaces the choice, and
            // tapping the selected row again keeps it, so there is no way to deselect.
            PROBLEM_OPTIONS.forEach { option ->
                ProblemRow(
                    text = option,
                    selected = selectedProblem.value == option,
                    onClick = { selectedProblem.value = option }
                )
            }
        }

        // 3. Boutons Contacter / Appeler
        SectionCard {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The state object is passed instead of its value, so the message reflects the
                // selection at the moment of the tap.
                ContactButton(
                    modifier = Modifier.weight(1f),
                    icon = Icons.Filled.Forum,
                    text = "Contacter",
                    color = WhatsappGreen,
                    onClick = {
                        openWhatsApp(
                            phone = whatsappNumber,
                            data = data,
                            details = details,
                            selectedProblem = selectedProblem,
                            context = context
                        )
                    }
                )
                // Both buttons have weight 1f, so they split the row's width equally after this
                // 10dp gap.
                Spacer(Modifier.size(10.dp))
                ContactButton(
                    modifier = Modifier.weight(1f),
                    icon = Icons.Filled.Phone,
                    text = "Appeler",
                    color = brandBlue,
                    onClick = { callSupport(callNumber, context) }
                )
            }
        }
    }
}

/**
 * Construit le message WhatsApp pré-rempli : infos client + contrat + problème,
 * et pour la réinitialisation du PIN, la demande d'aide + pièce d'identité.
 */
private fun buildMessage(
    data: ClientDataset,
    details: RepaymentContractDetailsDto?,
    selectedProblem: MutableState<String?>
): String {
    val profile = data.profile.customer
    val reference = details?.contract?.contractReference ?: "—"
    // With nothing selected, the text becomes this generic label, which never equals PIN_RESET, so
    // the PIN paragraph is skipped.
    val problem = selectedProblem.value ?: "Demande d'assistance"
    // Example: with PIN_RESET selected and no contract details, the message has name, client
    // number and "Contrat : —" lines, a blank line, "Problème : Réinitialisation code PIN", then
    // the identity-document paragraph.
    return buildString {
        append("Bonjour, je suis ${profile.fullName}.\n")
        append("Numéro client : ${profile.phoneNumber}\n")
        append("Contrat : $reference\n\n")
        append("Problème : $problem")
        // Exact string comparison, so the extra paragraph depends on the option text matching the
        // constant character for character.
        if (problem == PIN_RESET) {
            append(
                "\n\nJe demande la réinitialisation de mon code PIN. Je peux fournir une pièce d'identité " +
                    "pour valider ma demande. (La réinitialisation sera confirmée par l'équipe.)"
            )
        }
    }
}

/** Ouvre WhatsApp avec le message pré-rempli. */
internal fun openWhatsApp(
    phone: String,
    data: ClientDataset,
    details: RepaymentContractDetailsDto?,
    selectedProblem: MutableState<String?>,
    context: Context
) {
    val text = buildMessage(data, details, selectedProblem)
    // Uri.encode percent-encodes newlines, spaces and accented characters so the whole message
    // survives as a single query parameter. The phone number is inserted unencoded.
    val url = "https://wa.me/$phone?text=${Uri.encode(text)}"
    // FLAG_ACTIVITY_NEW_TASK lets the launch work even when context is not an Activity.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // If no app can open the link, the exception is swallowed and the tap does nothing, with no
    // message shown.
    runCatching { context.startActivity(intent) }
}

/** Lance un appel téléphonique vers le support (ACTION_CALL, repli ACTION_DIAL). */
internal fun callSupport(phone: String, context: Context) {
    val uri = Uri.parse("tel:$phone")
    // ACTION_CALL needs the call permission. Without it, startActivity throws, and that failure
    // triggers the ACTION_DIAL fallback, which only opens the dialer with the number filled in.
    val call = Intent(Intent.ACTION_CALL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(call) }
        .onFailure {
            // A failure of the dialer fallback is also swallowed, so the user sees nothing happen.
            runCatching {
                val dial = Intent(Intent.ACTION_DIAL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(dial)
            }
        }
}

/** Une ligne cliquable de la liste des problèmes, avec coche quand sélectionnée. */
@Composable
private fun ProblemRow(text: String, selected: Boolean, onClick: () -> Unit) {
    // Background and clickable come before padding, so both the highlight and the touch area cover
    // the full padded row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) brandBlue.copy(alpha = 0.10f) else Color.Transparent, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text,
            color = inkPrimary,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.weight(1f)
        )
        // The selected row shows a 24dp filled circle with a check mark.
        if (selected) {
            Box(
                Modifier.size(24.dp).background(brandBlue, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The null content description leaves the icon unannounced, since the row text
                // already names the option.
                Icon(Icons.Filled.Check, null, tint = Color.White, modifier = Modifier.size(15.dp))
            }
        } else {
            // An empty 22dp circle keeps the text width almost unchanged when selection toggles.
            Box(Modifier.size(22.dp).background(Color.Transparent, CircleShape))
        }
    }
}

/** Bouton plein (WhatsApp vert / Appeler bleu). */
@Composable
private fun ContactButton(
    modifier: Modifier,
    icon: ImageVector,
    text: String,
    color: Color,
    onClick: () -> Unit
) {
    // The caller's modifier is applied first so its weight is kept, then the height is fixed at
    // 52dp.
    Row(
        modifier = modifier
            .height(52.dp)
            .background(color, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, tint = Color.White, modifier = Modifier.size(20.dp))
        Spacer(Modifier.size(8.dp))
        Text(text, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
