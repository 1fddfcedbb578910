/*
 * Decodes a mark-all-read reply, with updatedCount becoming 0 when the field is absent.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkAllReadResponse(val updatedCount: Int = 0)
