/*
 * One page of the shared app notifications, with the unread and total counts.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AppNotificationsDataDto(
    val items: List<AppNotificationDto> = emptyList(),
    val unreadCount: Int = 0,
    val total: Int = 0,
    val take: Int = 0,
)
