/*
 * Carries a repayment lookup result; a payload without these fields decodes as found false with
 * null details.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RepaymentLookupResponseDto(
    val found: Boolean = false,
    val details: RepaymentContractDetailsDto? = null,
)
