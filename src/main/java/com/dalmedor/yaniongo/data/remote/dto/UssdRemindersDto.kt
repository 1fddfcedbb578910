/*
 * Holds reminder timing settings; any field missing from decoded data takes its default value.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UssdRemindersDto(
    val firstDelayHours: Int = 24,
    val intervalHours: Int = 24,
    val maxCount: Int = 3,
    val overdue: UssdOverdueDto = UssdOverdueDto()
)
