/*
 * Error message plus arbitrary JSON details kept untyped; either may be absent.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ApiErrorBody(
    val message: String? = null,
    val details: JsonElement? = null,
)
