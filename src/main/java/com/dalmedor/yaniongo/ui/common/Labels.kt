/*
 * Turns raw operator, contract, lock, cadence and payment codes into user-facing text. An
 * unmatched value falls back to itself, or for contract status and cadence to itself with
 * underscores turned into spaces.
 */
package com.dalmedor.yaniongo.ui.common

fun operatorLabel(operator: String): String = when (operator) {
    "mtn-momo" -> "MTN Mobile Money"
    "airtel-money" -> "Airtel Money"
    else -> operator
}

/**
 * An unlisted status such as "on_hold" becomes "on hold".
 */
fun contractStatusLabel(status: String): String = when (status) {
    "active" -> "Actif"
    "completed" -> "Termine"
    "awaiting_first_payment" -> "Premier paiement attendu"
    "late" -> "En retard"
    "cancelled" -> "Annule"
    "settled" -> "Solde"
    else -> status.replace("_", " ")
}

/**
 * A null or unlisted code shows the same pending text as a pending payment.
 */
fun lockStatusLabel(mobileStatusCode: Int?): String = when (mobileStatusCode) {
    1000 -> "Verrouill\u00e9"
    2000 -> "D\u00e9verrouill\u00e9"
    else -> "En attente"
}

fun cadenceLabel(cadence: String): String = when (cadence) {
    "daily" -> "Journaliere"
    "weekly" -> "Hebdomadaire"
    "monthly" -> "Mensuelle"
    else -> cadence.replace("_", " ")
}

fun paymentStatusLabel(status: String): String = when (status) {
    "pending" -> "En attente"
    "confirmed" -> "Confirm\u00e9"
    "failed" -> "\u00c9chou\u00e9"
    "expired" -> "Expir\u00e9"
    else -> status
}
