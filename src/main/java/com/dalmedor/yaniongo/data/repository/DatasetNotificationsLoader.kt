/*
 * Loads the client's notifications with the bearer token, as a suspend function object taking a
 * scope; repository.optional is given an empty ClientNotificationsDataDto as its fallback.
 */
package com.dalmedor.yaniongo.data.repository

import com.dalmedor.yaniongo.data.remote.dto.ClientNotificationsDataDto
import kotlinx.coroutines.CoroutineScope

internal class DatasetNotificationsLoader(
    private val repository: ClientRepository,
    private val token: String,
) : suspend (CoroutineScope) -> ClientNotificationsDataDto {
    override suspend fun invoke(scope: CoroutineScope): ClientNotificationsDataDto =
        repository.optional(token, ClientNotificationsDataDto()) {
            repository.api.clientNotifications(repository.bearer(token))
        }
}
