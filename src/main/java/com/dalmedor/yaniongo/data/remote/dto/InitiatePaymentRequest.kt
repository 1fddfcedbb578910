/*
 * Serializable payment request: operator is required, and amount and phone default to null.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class InitiatePaymentRequest(
    val operator: String,
    val amount: Double? = null,
    val customerPhone: String? = null,
)
