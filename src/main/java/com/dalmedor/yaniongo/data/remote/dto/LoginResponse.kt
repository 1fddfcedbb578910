/*
 * Decodes a login reply into its token string through kotlinx.serialization.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(val token: String)
