/*
 * Holds one operator's USSD entry; when decoding, only operator is required and every other field
 * has a default.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UssdOperatorDto(
    val operator: String,
    val label: String = "",
    val template: String = "",
    val merchantNumber: String? = null,
    val enabled: Boolean = true
)
