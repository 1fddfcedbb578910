/*
 * Holds one decoded notification; no field has a default, so a missing key makes
 * kotlinx.serialization decoding fail.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientNotificationItemDto(
    val id: String,
    val category: String,
    val severity: String,
    val title: String,
    val body: String,
    val createdAt: String,
)
