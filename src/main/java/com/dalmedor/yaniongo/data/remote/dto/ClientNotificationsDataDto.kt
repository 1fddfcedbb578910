/*
 * Notification payload; a missing unreadCount decodes as zero and missing items as an empty list.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientNotificationsDataDto(
    val unreadCount: Int = 0,
    val items: List<ClientNotificationItemDto> = emptyList()
)
