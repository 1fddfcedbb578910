/*
 * Carries a vendor record; phone number and email become null when absent from decoded data.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class VendorDto(
    val id: String,
    val name: String,
    val phoneNumber: String? = null,
    val email: String? = null
)
