/*
 * Serializable request body that carries the caller's phone number for login.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val phoneNumber: String)
