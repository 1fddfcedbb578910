/*
 * Describes a realtime notification event decoded by kotlinx.serialization; only id is required,
 * and any missing field decodes to the default shown below.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RealtimeNotificationEvent(
    val id: String,
    val type: String = "alert",
    val severity: String = "info",
    val title: String = "",
    val body: String = "",
    val status: String = "unread",
    val createdAt: String = "",
    val metadata: NotificationMetadataDto? = null,
)
