/*
 * Holds the operator and an optional amount of a payment to celebrate.
 */
package com.dalmedor.yaniongo.ui.app

data class PaymentCelebration(
    val operator: String,
    val amount: Double?,
)
