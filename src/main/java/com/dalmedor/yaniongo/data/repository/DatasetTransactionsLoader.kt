/*
 * Loads the client's transactions. The API call itself lives in TransactionsCall and is passed to
 * repository.optional, with an empty ClientTransactionsDataDto as the fallback.
 */
package com.dalmedor.yaniongo.data.repository

import com.dalmedor.yaniongo.data.remote.dto.ClientTransactionsDataDto
import kotlinx.coroutines.CoroutineScope

internal class DatasetTransactionsLoader(
    private val repository: ClientRepository,
    private val token: String,
) : suspend (CoroutineScope) -> ClientTransactionsDataDto {
    override suspend fun invoke(scope: CoroutineScope): ClientTransactionsDataDto =
        repository.optional(token, ClientTransactionsDataDto(), TransactionsCall(repository, token))
}
