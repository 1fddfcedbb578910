/*
 * Loads, as a suspend function object taking a scope, the shared app notifications with the bearer
 * token, calling appNotifications with 50; repository.optional is given an empty
 * AppNotificationsDataDto as its fallback.
 */
package com.dalmedor.yaniongo.data.repository

import com.dalmedor.yaniongo.data.remote.dto.AppNotificationsDataDto
import kotlinx.coroutines.CoroutineScope

internal class DatasetAppNotificationsLoader(
    private val repository: ClientRepository,
    private val token: String,
) : suspend (CoroutineScope) -> AppNotificationsDataDto {
    override suspend fun invoke(scope: CoroutineScope): AppNotificationsDataDto =
        repository.optional(token, AppNotificationsDataDto()) {
            repository.api.appNotifications(repository.bearer(token), 50)
        }
}
