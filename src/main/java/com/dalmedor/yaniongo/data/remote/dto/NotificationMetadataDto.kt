/*
 * Carries optional notification metadata for kotlinx.serialization.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Null defaults let any missing key decode without error.
 */
@Serializable
data class NotificationMetadataDto(
    val kind: String? = null,
    val operator: String? = null,
    val amount: Double? = null,
    val echeance: String? = null,
    val updated: Boolean? = null
)
