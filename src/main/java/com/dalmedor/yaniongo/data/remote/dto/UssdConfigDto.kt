package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Per-operator USSD templates plus the global reminder block.
 */
@Serializable
data class UssdConfigDto(
    val operators: List<UssdOperatorDto> = emptyList(),
    val reminders: UssdRemindersDto = UssdRemindersDto()
)
