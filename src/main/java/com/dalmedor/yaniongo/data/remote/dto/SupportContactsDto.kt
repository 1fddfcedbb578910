/*
 * Serializable support phone pair; fields missing from decoded input use these defaults.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SupportContactsDto(
    val phoneIntl: String = "+15555550100",
    val phoneWa: String = "15555550100"
)
