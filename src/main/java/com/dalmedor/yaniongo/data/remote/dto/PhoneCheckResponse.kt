/*
 * Deserialized reply to a phone check, holding only whether the number is valid.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PhoneCheckResponse(val valid: Boolean)
