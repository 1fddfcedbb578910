/*
 * Serializable transaction totals; any field missing from decoded input becomes zero.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TransactionTotalsDto(
    val confirmedAmount: Double = 0.0,
    val pendingAmount: Double = 0.0,
    val failedCount: Int = 0
)
