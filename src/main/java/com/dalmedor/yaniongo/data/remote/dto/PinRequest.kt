/*
 * Wraps a single PIN string in a class that kotlinx.serialization can serialize.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PinRequest(
    val pin: String
)
