/*
 * Request body carrying a single phone number, serialized with kotlinx.serialization for a remote
 * check.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PhoneCheckRequest(val phoneNumber: String)
