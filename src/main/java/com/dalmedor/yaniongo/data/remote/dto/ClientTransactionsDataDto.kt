/*
 * Pairs a list of payment transactions with their totals in one serializable payload.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientTransactionsDataDto(
    val items: List<PaymentTransactionDto> = emptyList(),
    val totals: TransactionTotalsDto = TransactionTotalsDto(),
)
