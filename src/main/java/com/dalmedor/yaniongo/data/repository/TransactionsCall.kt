/*
 * Wraps the transactions request as a parameterless suspend function object that returns the raw
 * ApiEnvelope, so DatasetTransactionsLoader can hand it to repository.optional.
 */
package com.dalmedor.yaniongo.data.repository

import com.dalmedor.yaniongo.data.remote.dto.ApiEnvelope
import com.dalmedor.yaniongo.data.remote.dto.ClientTransactionsDataDto

internal class TransactionsCall(
    private val repository: ClientRepository,
    private val token: String,
) : suspend () -> ApiEnvelope<ClientTransactionsDataDto> {
    override suspend fun invoke(): ApiEnvelope<ClientTransactionsDataDto> {
        return repository.api.transactions(repository.bearer(token))
    }
}
