package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

/** Respuesta de verificación del PIN. */
@Serializable
data class PinVerifyDto(
    val ok: Boolean = false,
)
