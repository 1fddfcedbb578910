/*
 * Profile payload; decoding fails without contract or customer, while device and vendor default to
 * null and hasPin to false.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientProfileDataDto(
    val contract: LoanContractDto,
    val customer: CustomerDto,
    val device: DeviceDto? = null,
    val vendor: VendorDto? = null,
    val hasPin: Boolean = false
)
