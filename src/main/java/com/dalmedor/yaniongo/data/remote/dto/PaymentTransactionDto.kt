/*
 * Holds one payment transaction record with its operator, amount, status and sync details,
 * converted to and from JSON by kotlinx.serialization.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent from incoming JSON without failing decoding.
 */
@Serializable
data class PaymentTransactionDto(
    val id: String,
    val operator: String,
    val amount: Double,
    val status: String,
    val externalReference: String? = null,
    val confirmedAt: String? = null,
    val createdAt: String? = null,
    val payTriggerSyncStatus: String? = null,
    val payTriggerSyncError: String? = null
)
