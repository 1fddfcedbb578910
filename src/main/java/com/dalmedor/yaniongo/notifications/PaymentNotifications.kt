/*
 * Posts a notification for a received payment that opens the credit page. Its id is always 2001,
 * so a new one replaces the previous one. With a null amount and a blank operator label, the text
 * reads "Paiement reçu. Merci !".
 */
package com.dalmedor.yaniongo.notifications

import android.content.Context
import com.dalmedor.yaniongo.util.formatFCFA

/** Payment notifications: a payment received, which opens the credit page. */
object PaymentNotifications {
    private const val CHANNEL = "payments"
    const val PAYMENT_RECEIVED_ID = 2001

    fun showPaymentReceived(context: Context, amount: Double?, operatorLabel: String) {
        val what = if (amount != null) "${formatFCFA(amount)} reçus" else "Paiement reçu"
        val via = operatorLabel.takeIf { it.isNotBlank() }?.let { " via $it" }.orEmpty()
        SystemNotifications.post(context, CHANNEL, "Paiements", PAYMENT_RECEIVED_ID, "Paiement reçu", "$what$via. Merci !", open = "credit")
    }
}
