/*
 * Loads the client profile with the bearer token, as a suspend function object. Unlike the
 * notification loaders, it goes through repository.guarded, which is given no fallback value.
 */
package com.dalmedor.yaniongo.data.repository

import com.dalmedor.yaniongo.data.remote.dto.ClientProfileDataDto
import kotlinx.coroutines.CoroutineScope

internal class DatasetProfileLoader(
    private val repository: ClientRepository,
    private val token: String,
) : suspend (CoroutineScope) -> ClientProfileDataDto {
    override suspend fun invoke(scope: CoroutineScope): ClientProfileDataDto =
        repository.guarded(token) {
            repository.api.profile(repository.bearer(token))
        }
}
