/*
 * Bundles one client's repayment lookup, transactions, client and app notifications, and profile
 * DTOs into a single immutable value that can be serialized as one unit.
 */
package com.dalmedor.yaniongo.data.repository

import com.dalmedor.yaniongo.data.remote.dto.AppNotificationsDataDto
import com.dalmedor.yaniongo.data.remote.dto.ClientNotificationsDataDto
import com.dalmedor.yaniongo.data.remote.dto.ClientProfileDataDto
import com.dalmedor.yaniongo.data.remote.dto.ClientTransactionsDataDto
import com.dalmedor.yaniongo.data.remote.dto.RepaymentLookupResponseDto
import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin builds a serializer for the whole dataset, so each of the five
 * DTO types must be serializable too.
 */
@Serializable
data class ClientDataset(
    val repayment: RepaymentLookupResponseDto,
    val transactions: ClientTransactionsDataDto,
    val notifications: ClientNotificationsDataDto,
    val appNotifications: AppNotificationsDataDto,
    val profile: ClientProfileDataDto
)
