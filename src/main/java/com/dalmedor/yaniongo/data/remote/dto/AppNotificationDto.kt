/*
 * Describes one app notification in a form kotlinx.serialization can decode and encode.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so payloads that leave those fields out still decode.
 */
@Serializable
data class AppNotificationDto(
    val id: String,
    val type: String = "alert",
    val severity: String = "info",
    val title: String = "",
    val body: String = "",
    val status: String = "unread",
    val readAt: String? = null,
    val createdAt: String = "",
    val metadata: NotificationMetadataDto? = null
)
