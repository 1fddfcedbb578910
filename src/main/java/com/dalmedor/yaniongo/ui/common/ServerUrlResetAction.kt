package com.dalmedor.yaniongo.ui.common

import com.dalmedor.yaniongo.data.repository.ClientRepository
import kotlinx.coroutines.CoroutineScope

// Clears the API URL override, then closes the dialog.
internal class ServerUrlResetAction(
    private val repository: ClientRepository,
    private val onDismiss: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.setApiUrlOverride(null)
        onDismiss()
    }
}
