/*
 * Serializable holder for one repayment contract's details: the contract, optional device,
 * customer and latest payment, and totals and first-deposit figures.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only contract is required when decoding, so payloads without deposit fields read as settled in
 * the installments phase.
 */
@Serializable
data class RepaymentContractDetailsDto(
    val contract: LoanContractDto,
    val device: DeviceDto? = null,
    val customer: CustomerDto? = null,
    val latestPayment: PaymentTransactionDto? = null,
    val totalPaidAmount: Double = 0.0,
    val amountDueNow: Double = 0.0,
    val progressPercent: Double = 0.0,
    val availableOperators: List<String> = emptyList(),
    val phase: String = "installments",
    val firstDepositAmount: Double = 0.0,
    val firstDepositPaid: Double = 0.0,
    val firstDepositRemaining: Double = 0.0,
    val firstDepositSettled: Boolean = true,
)
