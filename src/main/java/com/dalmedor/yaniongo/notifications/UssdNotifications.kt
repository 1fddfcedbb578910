/*
 * Posts the repayment reminders. All three share one channel and the fixed id 1001, so a new
 * reminder replaces whichever one was shown before. Each tap opens the credit page with autoUssd
 * set. The payment reminder formats the amount due; the two warnings show the caller's text.
 */
package com.dalmedor.yaniongo.notifications

import android.content.Context
import com.dalmedor.yaniongo.util.formatFCFA

/** Repayment reminders; tapping one opens the credit page and starts the USSD payment. */
object UssdNotifications {
    private const val CHANNEL = "ussd_reminders"
    const val REMINDER_ID = 1001

    fun showPaymentReminder(context: Context, amount: Double) {
        post(context, "Échéance à payer", "Montant dû : ${formatFCFA(amount)}. Touchez pour payer par USSD.")
    }

    fun showLockWarning(context: Context, msg: String) {
        post(context, "Paiement en retard", msg)
    }

    fun showLockedReminder(context: Context, msg: String) {
        post(context, "Téléphone bloqué", msg)
    }

    private fun post(context: Context, title: String, text: String) {
        SystemNotifications.post(context, CHANNEL, "Rappels de paiement", REMINDER_ID, title, text, open = "credit", autoUssd = true)
    }
}
