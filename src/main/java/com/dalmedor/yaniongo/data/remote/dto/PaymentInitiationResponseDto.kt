/*
 * Serializable data holder for the reply to a payment initiation request.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only checkoutUrl and expiresAt may be missing when decoding; they then become null.
 */
@Serializable
data class PaymentInitiationResponseDto(
    val transactionId: String,
    val operator: String,
    val amount: Double,
    val status: String,
    val externalReference: String,
    val message: String,
    val checkoutUrl: String? = null,
    val expiresAt: String? = null
)
