/*
 * Serializable device record: id and IMEI are required, and the other fields default to null when
 * absent.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeviceDto(
    val id: String,
    val imei: String,
    val brand: String? = null,
    val model: String? = null,
    val deviceTag: String? = null,
    val nextRepaymentAt: String? = null,
)
