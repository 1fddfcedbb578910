package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Indica si hay un PIN establecido.
 */
@Serializable
data class PinStatusDto(
    val hasPin: Boolean = false,
)
