/*
 * Carries one loan contract's fields as a serializable data class, with amounts as Double values
 * and the other fields as text or an optional integer code.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; a missing field takes its default, so absent text becomes
 * empty, amounts become 0.0 and nullable fields become null.
 */
@Serializable
data class LoanContractDto(
    val id: String,
    val contractReference: String = "",
    val cadence: String = "",
    val financedAmount: Double = 0.0,
    val installmentAmount: Double = 0.0,
    val remainingBalance: Double = 0.0,
    val status: String = "",
    val nextRepaymentAt: String? = null,
    val brand: String? = null,
    val model: String? = null,
    val payTriggerExpiresAt: String? = null,
    val mobileStatusCode: Int? = null,
    val mobileStatusLabel: String? = null
)
