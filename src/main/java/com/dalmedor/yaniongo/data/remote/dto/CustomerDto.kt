/*
 * Customer record where only id is required; absent name and phone use defaults.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CustomerDto(
    val id: String,
    val fullName: String = "",
    val phoneNumber: String = "",
)
