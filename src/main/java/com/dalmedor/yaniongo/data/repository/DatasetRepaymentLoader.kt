/*
 * Loads the repayment lookup with the bearer token, as a suspend function object. Like the profile
 * loader, it goes through repository.guarded, which is given no fallback value.
 */
package com.dalmedor.yaniongo.data.repository

import com.dalmedor.yaniongo.data.remote.dto.RepaymentLookupResponseDto
import kotlinx.coroutines.CoroutineScope

internal class DatasetRepaymentLoader(
    private val repository: ClientRepository,
    private val token: String,
) : suspend (CoroutineScope) -> RepaymentLookupResponseDto {
    override suspend fun invoke(scope: CoroutineScope): RepaymentLookupResponseDto =
        repository.guarded(token) {
            repository.api.repayment(repository.bearer(token))
        }
}
