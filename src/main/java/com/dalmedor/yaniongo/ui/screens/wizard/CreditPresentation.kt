package com.dalmedor.yaniongo.ui.screens.wizard

import androidx.compose.ui.graphics.Color

import com.dalmedor.yaniongo.ui.theme.dangerRed
import com.dalmedor.yaniongo.ui.theme.successGreen
import com.dalmedor.yaniongo.ui.theme.warnAmber

import kotlin.math.ceil

/** Couleur selon le statut Mobile Money (2000 = OK). */
fun lockColor(mobileStatusCode: Int?, offline: Boolean = false): Color {
    if (offline) return warnAmber                    // hors-ligne : incertain, jamais vert
    return if (mobileStatusCode == 2000) successGreen else dangerRed
}

/** Couleurs & libellés par opérateur. */
fun operatorVisual(operator: String): OperatorVisual = when {
    operator.contains("mtn", ignoreCase = true) -> OperatorVisual("M", "MTN Mobile Money", Color(0xFFFACC15), Color(0xFF1C1917))
    operator.contains("airtel", ignoreCase = true) -> OperatorVisual("A", "Airtel Money", Color(0xFFE11D48), Color.White)
    else -> OperatorVisual("O", "OpenMoney", successGreen, Color.White)
}

/** Lettre + libellé court pour le badge opérateur. */
fun operatorBadge(operator: String): OperatorVisual = when {
    operator.contains("mtn", ignoreCase = true) -> OperatorVisual("M", "MTN MONEY", Color(0xFFFACC15), Color(0xFF1C1917))
    operator.contains("airtel", ignoreCase = true) -> OperatorVisual("A", "AIRTEL MONEY", Color(0xFFE11D48), Color.White)
    else -> OperatorVisual("O", "OPENMONEY", successGreen, Color.White)
}

/** Déduit l'opérateur depuis un numéro mobile (indicatif 242 retiré) :
 *  06 → MTN, 04/05 → Airtel. Null si introuvable. */
fun operatorFromPhone(raw: String): String? {
    var d = raw.filter { it.isDigit() }
    if (d.isEmpty()) return null
    if (d.startsWith("242")) d = d.drop(3)
    if (!d.startsWith("0")) d = "0$d"
    return when {
        d.startsWith("06") -> "mtn-momo"
        d.startsWith("04") || d.startsWith("05") -> "airtel-money"
        else -> null
    }
}

/** Tous les opérateurs déductibles depuis un champ Contact (plusieurs numéros séparés par « / »). */
fun operatorsFromContact(field: String): List<String> =
    field.split('/').mapNotNull { operatorFromPhone(it) }.distinct()

/** Nombre d'échéances restantes (arrondi au supérieur), 0 si le montant d'échéance n'est pas positif. */
fun remainingInstallmentCount(remainingBalance: Double, installmentAmount: Double): Int =
    if (installmentAmount > 0.0) ceil(remainingBalance / installmentAmount).toInt().coerceAtLeast(0) else 0
